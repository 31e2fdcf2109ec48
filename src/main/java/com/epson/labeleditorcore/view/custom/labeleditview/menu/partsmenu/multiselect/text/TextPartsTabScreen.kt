/*
 * Shows a two-tab menu for text parts: a tab row on top and, below it, either the font property
 * menu or the position controls. The selected tab is held in local Compose state seeded from the
 * view model. Each tab change is written to both, so the screen recomposes with the new content
 * and the view model keeps the choice.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.multiselect.text

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontPropertyMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsBinder
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import app.labeledit.actions.positionMenu
import app.text.TextUtils2
import app.ui.TabRow

@Composable
fun showTextPartsTabs(
    textLabelParts: TextLabelParts,
    textLabelPartsArray: List<TextLabelParts>,
    viewModel: LabelEditViewModel,
) {
    val context = LocalContext.current

    // Title order must match the TabIndex raw values: position 0 is the font tab and 1 is the
    // position tab.
    val tabTitleList = listOf(
        TextUtils2.getLocalizedString("menu_font", context),
        TextUtils2.getLocalizedString("menu_position", context)
    )

    // remember reads viewModel.tabIndex only on first composition, so later changes made to the
    // view model elsewhere do not reach this state.
    val tabIndex = remember { mutableStateOf(viewModel.tabIndex) }

    Column(modifier = Modifier.fillMaxWidth()) {
        TabRow(
            tabNames = tabTitleList,
            enableIndex = Published(tabIndex.value, didSet = { newValue, _, _ ->
                tabIndex.value = newValue
                viewModel.tabIndex = newValue
            })
        )
        Box(
            modifier = Modifier.fillMaxWidth().padding(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Maps the raw index back to a tab. For example, 1 finds Position, while an index with
            // no matching tab yields null and shows nothing.
            when (TabIndex.values().find { tab -> tab.rawValue == tabIndex.value }) {
                TabIndex.Font -> FontPropertyMenu(viewModel, TextPartsBinder(textLabelParts, textLabelPartsArray))
                TabIndex.Position -> positionMenu(viewModel)
                else -> {}
            }
        }
    }
}
