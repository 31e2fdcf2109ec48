/*
 * When invoked, passes a new ToggleItalicAction built from the binder and view model to
 * viewModel.changeProperty as its block.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ToggleItalicChangeAction(private val viewModel: LabelEditViewModel, private val binder: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty(
            block = ToggleItalicAction(binder, viewModel)
        )
    }
}
