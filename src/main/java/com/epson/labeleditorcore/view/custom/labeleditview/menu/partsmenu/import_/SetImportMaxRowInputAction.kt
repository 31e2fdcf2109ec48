/*
 * Enters row-count input mode. It seeds the shared input default with the current import row
 * count, then sets the flags so that only the row-count input is active.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

/**
 * 取り込み行数の入力モードに切り替える
 */
class SetImportMaxRowInputAction(private val model: LabelEditViewModel) : () -> Unit {

    override fun invoke() {

        // valueを初期値としてセットする
        model.inputImportDefaultValue.value = model.importRows.value

        // モード切替
        model.isImportStartRowInput.value = false
        model.isImportMaxRowInput.value = true
    }
}
