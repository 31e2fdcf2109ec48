/*
 * Toggles the check-digit flag of a 1D barcode part by running ToggleCheckDigitValue inside
 * viewModel.changeProperty, rather than flipping the state directly.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class ToggleCheckDigitAction(
    val viewModel: LabelEditViewModel,
    val parts: Barcode1dLabelParts
) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { ToggleCheckDigitValue(parts).invoke() }
    }
}
