/*
 * Sets the binder's textAlign to right, then calls stretchLabelLength; the value is assigned and
 * the stretch called even when alignment is already right.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class AlignRightAction( private val state: TextPartsBinder,
                                 private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        this.state.textAlign.value = TextAlign.right
        viewModel.stretchLabelLength()
    }
}
