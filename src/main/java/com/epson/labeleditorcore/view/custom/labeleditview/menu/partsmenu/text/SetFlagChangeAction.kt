/*
 * Runs a new SetFlagAction inside viewModel.changeProperty, so the vertical and underline change
 * and the stretch run within one call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class SetFlagChangeAction(private val viewModel: LabelEditViewModel,
                                   private val state: TextPartsBinder) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { SetFlagAction(state, viewModel)() }
    }
}
