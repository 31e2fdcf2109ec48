/*
 * Flips the binder's underline flag first, then calls viewModel.stretchLabelLength, in the same
 * order as ToggleItalicAction does for italic.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ToggleUnderlineAction(private val binder: TextPartsBinder, private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        binder.underline.value = !binder.underline.value
        viewModel.stretchLabelLength()
    }
}
