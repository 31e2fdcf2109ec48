/*
 * Sets isActiveTextField to true each time it is invoked, the same write that BarcodeMenuContent's
 * row click makes inline.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class ActivateTextFieldAction(
    val viewModel: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.isActiveTextField.value = true
    }
}
