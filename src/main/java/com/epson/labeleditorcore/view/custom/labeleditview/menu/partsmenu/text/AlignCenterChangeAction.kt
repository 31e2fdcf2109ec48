/*
 * Runs a new AlignCenterAction inside viewModel.changeProperty, so the centering and its length
 * stretch run within one property-change call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class AlignCenterChangeAction(private val viewModel: LabelEditViewModel,
                                       private val state: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { AlignCenterAction(state, viewModel)() }
    }
}
