/*
 * When invoked, hands a new ToggleUnderlineAction, built from the binder and view model, to
 * viewModel.changeProperty as its block.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ToggleUnderlineChangeAction(private val viewModel: LabelEditViewModel, private val binder: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty(
            block = ToggleUnderlineAction(binder, viewModel)
        )
    }
}
