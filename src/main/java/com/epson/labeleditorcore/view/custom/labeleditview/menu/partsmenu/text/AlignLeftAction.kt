/*
 * Sets the binder's textAlign to left, then calls stretchLabelLength; the value is assigned and
 * the stretch called even when alignment is already left.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class AlignLeftAction(private val state: TextPartsBinder,
                               private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        this.state.textAlign.value = TextAlign.left
        viewModel.stretchLabelLength()
    }
}
