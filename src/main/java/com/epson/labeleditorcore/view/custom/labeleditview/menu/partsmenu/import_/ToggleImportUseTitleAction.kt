/*
 * Handles the title-row toggle by storing the new flag and then clamping the import start row
 * against the converted data's row count. Both checks read model.importData, which must hold an
 * ImportData or the cast throws.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData

/**
 * ToggleImportUseTitleAction
 * タイトル行の使用を切り替え、開始行を補正する
 */
class ToggleImportUseTitleAction(private val model: LabelEditViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {

        // Bool 値の変化
        model.isImportUseTitle.value = value

        // startRow is the same object as model.importStartRow, so the checks read through the
        // model and the writes go through this local.
        val startRow = model.importStartRow

        // 1. 開始行がデータ行数以上の場合は1行戻す
        if (model.importStartRow.value >= (model.importData.value as ImportData).convertedData.size && model.importStartRow.value > 0) {
            // Example: with three converted rows, a start row of 3 becomes 2. A start row of 0 is
            // never decremented.
            startRow.value -= 1

            // 2. データが1行だけで開始行が0の場合は1にする
        } else if ((model.importData.value as ImportData).convertedData.size == 1 && model.importStartRow.value == 0) {
            startRow.value = 1
        }
    }
}
