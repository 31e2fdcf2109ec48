/*
 * Runs a new AlignLeftAction inside viewModel.changeProperty, so the left alignment and its length
 * stretch run within one property-change call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class AlignLeftChangeAction(private val viewModel: LabelEditViewModel,
                                     private val state: TextPartsBinder) : ()->Unit {
    override fun invoke() {
        viewModel.changeProperty { AlignLeftAction(state, viewModel)() }
    }
}
