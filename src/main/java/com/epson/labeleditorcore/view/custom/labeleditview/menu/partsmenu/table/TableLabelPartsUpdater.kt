/*
 * Deletes a table column and then stretches the label length; unlike the row and column click
 * handlers, it calls both directly without changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

// 列を削除してラベル長を調整する
class TableLabelPartsUpdater(private val parts: TableLabelParts, private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        parts.deleteCol()
        viewModel.stretchLabelLength()
    }
}
