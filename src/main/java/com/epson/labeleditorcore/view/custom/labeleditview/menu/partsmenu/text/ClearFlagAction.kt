/*
 * Sets the binder's vertical flag to false and calls stretchLabelLength; unlike SetFlagAction it
 * leaves underline as it is.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class ClearFlagAction(private val state: TextPartsBinder,
                               private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        this.state.vertical.value = false
        viewModel.stretchLabelLength()
    }

}
