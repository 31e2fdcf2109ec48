/*
 * A no-argument callable that sets the view model's isActiveTextField flag to true each time it
 * runs.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class ActivateTextFieldOnChangeAction(
    val viewModel: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.isActiveTextField.value = true
    }
}
