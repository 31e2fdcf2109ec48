/*
 * Sets vertical to true and underline to false, so after this action the two are never both on,
 * then calls stretchLabelLength.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class SetFlagAction(private val state: TextPartsBinder,
                             private val viewModel: LabelEditViewModel) : ()-> Unit {
    override fun invoke() {
        this.state.vertical.value = true
        this.state.underline.value = false
        viewModel.stretchLabelLength()
    }
}
