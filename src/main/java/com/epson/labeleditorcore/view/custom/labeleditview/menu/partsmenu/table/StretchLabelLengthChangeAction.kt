/*
 * Runs StretchLabelLengthAction inside viewModel.changeProperty, so the stretch happens within
 * that call rather than directly.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class StretchLabelLengthChangeAction(val viewModel: LabelEditViewModel): () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { StretchLabelLengthAction(viewModel).invoke() }
    }
}
