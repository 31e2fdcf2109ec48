/*
 * Flips the binder's italic flag first, then asks the view model to stretch the label length after
 * the style change.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ToggleItalicAction(private val binder: TextPartsBinder, private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        binder.italic.value = !binder.italic.value
        viewModel.stretchLabelLength()
    }
}
