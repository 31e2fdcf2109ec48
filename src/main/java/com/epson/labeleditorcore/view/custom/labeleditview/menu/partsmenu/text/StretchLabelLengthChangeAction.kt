/*
 * When invoked, wraps StretchLabelLengthAction in viewModel.changeProperty; the line-spacing
 * slider in SpacingMenu uses it as its action.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class StretchLabelLengthChangeAction(private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty(
            block = StretchLabelLengthAction(viewModel)
        )
    }
}
