/*
 * Toggles the binder's invert flag, so true becomes false and false becomes true, then calls the
 * view model's stretchLabelLength.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class FlipFlagAction(private val state: TextPartsBinder,
                              private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        this.state.invert.value = this.state.invert.value.not()
        viewModel.stretchLabelLength()
    }

}
