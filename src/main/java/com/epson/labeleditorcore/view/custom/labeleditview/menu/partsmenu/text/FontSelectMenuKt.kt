/*
 * Renders a full-screen font picker made of a back-arrow row above a scrolling list, with one row
 * for each entry in ApplicationData.fontNames. Each row is built by TextFontItemContent from the
 * shared view model and the text binder. On first composition the list animates to the font
 * currently held in fontProperty.fontName. Tapping the back arrow clears the view model's
 * font-menu flag.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R
import logging.AppLogger
import androidx.compose.foundation.layout.systemBarsPadding as screenInsets
import ui.clickable.clickableNoRipple

@Composable
internal fun FontSelectMenu(
    viewModel: LabelEditViewModel,
    fontProperty: TextPartsBinder,
) {
    // Remembered so the scroll position persists across recompositions and can be driven by the
    // effect below.
    val lazyColumnListState = rememberLazyListState()

    // load single select value
    val fontNames = ApplicationData.fontNames

    // scroll to the currently selected font once on first composition
    LaunchedEffect(Unit) {
        // find yields the matching name or null, and indexOf maps it to a position, giving -1 for
        // null or no match, which falls back to 0. Example: with names A, B, C and B selected the
        // index is 1, and with Z selected it is 0. If names repeat, the first occurrence wins.
        val fontSelectedIndex = fontNames.find { it == fontProperty.fontName.value }
            .let { fontSelectedIndex ->
                fontNames.indexOf(fontSelectedIndex).let {
                    if (it < 0)
                        0
                    else
                        it
                }
            }

        // The Unit key means this runs once per entry into composition, not again when the
        // selected font changes.
        lazyColumnListState.animateScrollToItem(index = fontSelectedIndex)
    }

    val padding = 20.dp
    val verticalPadding = 10.dp

    // Called in the composable body, so it logs on every recomposition, not only when the menu
    // opens.
    AppLogger.log("FontSelectMenuView")

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Gray)
            .screenInsets(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier
                .fillMaxSize(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = padding, bottom = 6.5.dp)
                    .height(36.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            Constants.LayoutSizes.backIconSize.width.dp,
                            Constants.LayoutSizes.backIconSize.height.dp,
                        )
                        .clickableNoRipple {
                            // Sets the view model's font-menu state to false; this is the only
                            // exit action shown in this menu.
                            viewModel.isActiveFontSelectMenu().value = false
                        }
                    ,
                )
            }

            LazyColumn(
                state = lazyColumnListState
            ) {
                // The row count follows fontNames, and every row receives the full list together
                // with the shared binder and view model.
                items(fontNames.count()) {
                    TextFontItemContent(
                        fontNames = fontNames,
                        padding = padding,
                        viewModel = viewModel,
                        menuState = fontProperty,
                        verticalPadding = verticalPadding,
                    )(this, it)
                }
            }
        }
    }
}
