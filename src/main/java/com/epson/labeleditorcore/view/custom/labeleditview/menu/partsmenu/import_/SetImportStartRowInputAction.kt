/*
 * Enters start-row input mode. It seeds the shared input default with the current start row, then
 * sets the flags so that only the start-row input is active.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

/**
 * 開始行の入力モードに切り替える
 */
class SetImportStartRowInputAction(private val model: LabelEditViewModel) : () -> Unit {

    override fun invoke() {

        // valueを初期値としてセットする
        model.inputImportDefaultValue.value = model.importStartRow.value

        // モード切替
        model.isImportMaxRowInput.value = false
        model.isImportStartRowInput.value = true
    }
}
