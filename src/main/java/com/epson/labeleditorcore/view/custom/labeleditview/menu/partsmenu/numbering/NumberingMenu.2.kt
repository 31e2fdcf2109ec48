/*
 * Builds the numbering part's menu from a four-tab row above a panel for the selected tab:
 * numbering data toggles, font properties, spacing or position. The selected index lives in local
 * Compose state seeded from the view model, and the tab callback writes every change to both, so a
 * new composition starts on the stored tab. Font editing goes through a TextPartsBinder kept in
 * state and replaced whenever the numbering parts report a change.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.numbering

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontPropertyMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.SpacingMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsBinder
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.textStyleModifier
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import app.text.TextUtils2.Companion.getLocalizedString
import app.labeledit.actions.positionMenu
import app.ui.TabRow
import androidx.compose.foundation.layout.padding
import kotlin.collections.listOf

@Composable
fun NumberingMenu(viewModel: LabelEditViewModel, numberingLabelParts: NumberingLabelParts) {

    val context = LocalContext.current
    // Seeded only on first composition; after that, in this code, only the tab callback below
    // changes it.
    var tabIndex: Int by remember { mutableStateOf(viewModel.tabIndex) }
    // The remember call has no key, so this first binder would outlive a change of parts; the
    // modifier below replaces it instead, and only the Font tab reads it.
    val binder = remember { mutableStateOf(TextPartsBinder(numberingLabelParts)) }

    // Rebuild the binder whenever the label parts change
    Column(modifier = Modifier
        .fillMaxWidth()
        .textStyleModifier(numberingLabelParts) {
            // Writing a new instance into the state recomposes the readers of binder.value, so
            // FontPropertyMenu gets a binder built from the current parts.
            binder.value = TextPartsBinder(numberingLabelParts)
        }) {
        TabRow(
            listOf(
                getLocalizedString("menu_numbering_data", context),
                getLocalizedString("menu_font", context),
                getLocalizedString("menu_spacing", context),
                getLocalizedString("menu_position", context)
            ),
            Published(tabIndex,
                null, { n, _, _ ->
                    tabIndex = n
                    // Also stores the choice in the view model, since the local remembered state
                    // is lost when this composable leaves composition.
                    viewModel.tabIndex = n
                }, null)
        )
        // Tab content is aligned to the end edge and vertically centred within the full-width box.
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.CenterEnd) {
            // Resolves the index by raw value; an index that matches no TabIndex falls to the else
            // branch and leaves the panel empty rather than throwing.
            when(TabIndex.values().firstOrNull() { it.rawValue == tabIndex }) {
                TabIndex.Data -> {
                    ToggleIconButtonHolder(viewModel, numberingLabelParts)
                }

                TabIndex.Font -> {
                    FontPropertyMenu(viewModel, binder.value)
                }

                TabIndex.Spacing -> {
                    SpacingMenu(viewModel, numberingLabelParts)
                }

                TabIndex.Position -> {
                    positionMenu(viewModel)
                }
                else -> {}
            }
        }
    }
}
