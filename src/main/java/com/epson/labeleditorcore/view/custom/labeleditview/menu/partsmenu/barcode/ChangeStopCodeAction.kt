/*
 * Applies a stop code to a 1D barcode part by running SetStopCodeAction inside
 * viewModel.changeProperty, so the write does not happen outside that block.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class ChangeStopCodeAction(
    val viewModel: LabelEditViewModel,
    val parts: Barcode1dLabelParts,
    val stopCode: String
) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { SetStopCodeAction(parts, stopCode).invoke() }
    }
}
