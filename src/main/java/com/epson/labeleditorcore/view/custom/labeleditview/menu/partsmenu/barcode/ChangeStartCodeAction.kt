/*
 * Applies a start code to a 1D barcode part by running SetStartCodeAction inside
 * viewModel.changeProperty, instead of assigning the state directly.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class ChangeStartCodeAction(
    val viewModel: LabelEditViewModel,
    val parts: Barcode1dLabelParts,
    val startCode: String
) : () -> Unit {
    override fun invoke() {
        // A fresh SetStartCodeAction is built on every run from the values captured at
        // construction.
        viewModel.changeProperty { SetStartCodeAction(parts, startCode).invoke() }
    }
}
