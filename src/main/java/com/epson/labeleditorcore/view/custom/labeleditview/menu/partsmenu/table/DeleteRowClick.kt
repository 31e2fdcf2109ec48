/*
 * Click handler that deletes a table row and then stretches the label length, with both calls made
 * inside viewModel.changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

class DeleteRowClick(private val viewModel: LabelEditViewModel, private val parts: TableLabelParts): () -> Unit{
    override fun invoke() {
        viewModel.changeProperty {
            parts.deleteRow()
            viewModel.stretchLabelLength()
        }
    }
}
