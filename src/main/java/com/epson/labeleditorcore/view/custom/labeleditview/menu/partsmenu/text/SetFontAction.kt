/*
 * Applies a chosen font when invoked as a plain function: writes the name into the text binder,
 * passes it to the view model, logs it, then stretches the label length.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import logging.AppLogger

internal class SetFontAction(
    private val fontProperty: TextPartsBinder,
    private val fontName: String,
    private val viewModel: LabelEditViewModel,
) : () -> Unit {
    override fun invoke() {
        // change property to load state of parts
        fontProperty.fontName.value = fontName
        viewModel.setFont(fontProperty.fontName.value)

        AppLogger.log(fontProperty.fontName.value)
        // adjust text length
        viewModel.stretchLabelLength()
    }
}
