/*
 * Calls viewModel.stretchLabelLength directly when invoked, with no changeProperty wrapper around
 * it.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class StretchLabelLengthDirectAction(val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.stretchLabelLength()
    }
}
