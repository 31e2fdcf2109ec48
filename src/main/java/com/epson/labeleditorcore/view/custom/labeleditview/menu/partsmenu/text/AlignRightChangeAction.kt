/*
 * Runs a new AlignRightAction inside viewModel.changeProperty, so the right alignment and its
 * length stretch run within one property-change call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class AlignRightChangeAction(private val viewModel: LabelEditViewModel,
                                      private val state:TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { AlignRightAction(state, viewModel)() }
    }
}
