/*
 * Resets a table part when invoked by running TableLabelPartsUpdater for that part and view model
 * inside viewModel.changeProperty, so the update goes through that call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

internal class TableLabelPartsResetAction(val viewModel: LabelEditViewModel, val tableParts: TableLabelParts) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { TableLabelPartsUpdater(tableParts, viewModel).invoke() }
    }
}
