/*
 * Builds a table part's editing menu as a tab bar above a content box. The tab index starts from
 * viewModel.tabIndex, is kept in local state and is written back on every change. Its value is
 * matched against TabIndex raw values to choose layout, font, spacing or position content. The
 * font tab reads a TextPartsBinder made from the table part.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.SpacingMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.textStyleModifier
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import app.ui.TabRow
import app.labeledit.actions.positionMenu

@Composable
fun TablePartsMenuContent(
    viewModel: LabelEditViewModel,
    tableLabelParts: TableLabelParts
) {
    val context = LocalContext.current
    // Seeded once from the view model; after that it changes only through the tab bar's didSet
    // below.
    val tabIndex = remember { mutableStateOf(viewModel.tabIndex) }
    // Remembered so that recomposition keeps the same binder until the callback below replaces it.
    var menuState = remember {
        mutableStateOf(TextPartsBinder(tableLabelParts))
    }
    // The callback swaps in a fresh TextPartsBinder for the same table part, so the font tab shows
    // current values.
    val modifier = Modifier.fillMaxSize().textStyleModifier(tableLabelParts) {
        menuState.value = TextPartsBinder(tableLabelParts)
    }

    Column(modifier = modifier) {
        val tabList = listOf(
            localizedString("menu_table_layout", context),
            localizedString("menu_font", context),
            localizedString("menu_spacing", context),
            localizedString("menu_position", context)
        )
        TabRow(
            tabNames = tabList,
            enableIndex = Published(tabIndex.value, didSet = { index, _, _ ->
                tabIndex.value = index
                viewModel.tabIndex = index
            }, willSet = null)
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(Constants.Sizes.marginL),
            contentAlignment = Alignment.CenterEnd
        ) {
            // An index without a matching tab shows no content
            when (TabIndex.values().firstOrNull { it.rawValue == tabIndex.value }) {
                TabIndex.Layout -> {
                    TableLayoutMenu(viewModel, tableLabelParts)
                }

                TabIndex.Font -> {
                    // The font tab gets the binder rather than the table part itself, so it sees
                    // the state refreshed through textStyleModifier.
                    FontPropertyMenu(viewModel, menuState.value)
                }

                TabIndex.Spacing -> {
                    SpacingMenu(viewModel, tableLabelParts)
                }

                TabIndex.Position -> {
                    positionMenu(viewModel)
                }

                null -> {}
            }
        }
    }
}
