/*
 * A no-argument callback that calls viewModel.stretchLabelLength directly, without wrapping it in
 * changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class StretchLabelLengthAction(val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.stretchLabelLength()
    }
}
