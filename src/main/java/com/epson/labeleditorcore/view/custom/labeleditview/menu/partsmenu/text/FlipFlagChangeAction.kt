/*
 * Runs a fresh FlipFlagAction inside viewModel.changeProperty, so the invert toggle and its length
 * stretch run within that one property-change call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class FlipFlagChangeAction(private val viewModel: LabelEditViewModel,
                                    private val state: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { FlipFlagAction(state, viewModel)() }
    }
}
