/*
 * Opens the font select menu by setting isActiveFontSelectMenu to true, logging the previous value
 * first; calling it while the menu is already open leaves the flag true.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import logging.AppLogger

internal class ShowFontSelectMenuAction(val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        AppLogger.info("viewModel.isActiveFontSelectMenu.value : " + (viewModel.isActiveFontSelectMenu.value))

        viewModel.isActiveFontSelectMenu.value = true
    }
}
