/*
 * Click handler that adds a table row and then stretches the label length, with both calls made
 * inside the block passed to viewModel.changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

class AddRowClick(
    private val viewModel: LabelEditViewModel,
    private val parts: TableLabelParts
): () -> Unit {

    override fun invoke() {
        viewModel.changeProperty {
            parts.addRow()
            viewModel.stretchLabelLength()
        }
    }
}
