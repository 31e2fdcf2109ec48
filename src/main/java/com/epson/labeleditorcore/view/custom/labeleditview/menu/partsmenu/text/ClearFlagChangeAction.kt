/*
 * Runs a new ClearFlagAction inside viewModel.changeProperty, so clearing vertical and the length
 * stretch run within one property-change call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class ClearFlagChangeAction(private val viewModel: LabelEditViewModel,
                                     private val state: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { ClearFlagAction(state, viewModel)() }
    }
}
