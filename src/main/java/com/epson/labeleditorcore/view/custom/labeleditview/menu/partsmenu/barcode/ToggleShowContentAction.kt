/*
 * Toggles whether a 1D barcode part shows its content by running ToggleShowContentValue inside
 * viewModel.changeProperty, rather than writing the state directly.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class ToggleShowContentAction(
    val viewModel: LabelEditViewModel,
    val parts: Barcode1dLabelParts,
) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { ToggleShowContentValue(parts).invoke() }
    }
}
