/*
 * When invoked, builds a new ToggleStretchAction from the binder and view model and passes it to
 * viewModel.changeProperty as its block.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ToggleStretchChangeAction(private val viewModel: LabelEditViewModel, private val binder: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty(
            block = ToggleStretchAction(binder, viewModel)
        )
    }
}
