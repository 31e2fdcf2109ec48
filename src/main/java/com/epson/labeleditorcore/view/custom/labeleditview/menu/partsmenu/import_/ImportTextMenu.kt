/*
 * Builds the menu for an imported text part: a font, spacing and position tab row above a
 * full-width box that shows the chosen tab's menu. The selected tab is held in local Compose state
 * and written back to the view model, so the menu reopens on the view model's last tab. A
 * TextPartsBinder wrapping the imported part is held as state and rebuilt from the text style
 * modifier's callback, so the font menu recomposes with fresh values.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.SpacingMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontPropertyMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsBinder
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.textStyleModifier
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportTextLabelParts
import app.text.TextUtils2 as LocalizedText
import app.labeledit.actions.positionMenu
import app.ui.TabRow
import androidx.compose.foundation.layout.padding as inset

@Composable
fun ImportTextMenu(viewModel: LabelEditViewModel, importTextLabelParts: ImportTextLabelParts) {
    val context = LocalContext.current
    // remember reads viewModel.tabIndex only on first composition; after that both copies stay in
    // step because the tab row's setter updates both.
    var tabIndex by remember { mutableStateOf(viewModel.tabIndex) }
    var parts by remember { mutableStateOf(TextPartsBinder(importTextLabelParts)) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .textStyleModifier(importTextLabelParts) {
                // Assigning a new binder replaces the state value, so anything that reads parts,
                // here the font menu, recomposes.
                parts = TextPartsBinder(importTextLabelParts)
            }
    ) {
        TabRow(
            tabNames = listOf(
                LocalizedText.getLocalizedString("menu_font", context),
                LocalizedText.getLocalizedString("menu_spacing", context),
                LocalizedText.getLocalizedString("menu_position", context)
            ),
            enableIndex = Published(
                tabIndex,
                didSet = { index, _, _ ->
                    tabIndex = index
                    viewModel.tabIndex = index
                }
            )
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .inset(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.Center
        ) {
            // The index is matched against rawValue, not ordinal; an index with no matching entry
            // falls to else and leaves the box empty.
            when (ImportTextTabIndex.values().firstOrNull { it.rawValue == tabIndex }) {
                ImportTextTabIndex.Font -> FontPropertyMenu(viewModel = viewModel, fontProperty = parts)
                // Spacing gets the imported part directly rather than the binder, so rebuilding
                // parts does not refresh it.
                ImportTextTabIndex.Spacing -> SpacingMenu(
                    viewModel = viewModel,
                    textLabelParts = importTextLabelParts
                )
                ImportTextTabIndex.Position -> positionMenu(viewModel = viewModel)
                else -> Unit
            }
        }
    }
}
