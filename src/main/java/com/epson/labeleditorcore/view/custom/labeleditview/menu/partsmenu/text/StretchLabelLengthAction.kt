/*
 * Calls viewModel.stretchLabelLength when invoked, serving as the block that
 * StretchLabelLengthChangeAction passes to changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class StretchLabelLengthAction(private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.stretchLabelLength()
    }
}
