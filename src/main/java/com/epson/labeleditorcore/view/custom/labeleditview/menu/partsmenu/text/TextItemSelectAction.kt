/*
 * Selecting a font row runs SetFontAction with the binder, the tapped font name and the view
 * model, wrapped in viewModel.changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class TextItemSelectAction(
    val viewModel: LabelEditViewModel,
    val menuState: TextPartsBinder,
    val text: String
) : () -> Unit {
    override fun invoke() {
        viewModel.changeProperty { SetFontAction(menuState, text, viewModel).invoke() }
    }
}
