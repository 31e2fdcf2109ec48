/*
 * Sets the binder's textAlign to center, then calls stretchLabelLength; the value is assigned and
 * the stretch called even when alignment is already center.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class AlignCenterAction(private val state: TextPartsBinder,
                                 private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        state.textAlign.value = TextAlign.center
        viewModel.stretchLabelLength()
    }
}
