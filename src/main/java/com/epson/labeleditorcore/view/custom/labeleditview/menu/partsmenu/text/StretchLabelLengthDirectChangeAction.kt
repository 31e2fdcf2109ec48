/*
 * When invoked, wraps StretchLabelLengthDirectAction in viewModel.changeProperty; SpacingMenu's
 * character-spacing slider uses it as its action.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class StretchLabelLengthDirectChangeAction(private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty(
            block = StretchLabelLengthDirectAction(viewModel)
        )
    }
}
