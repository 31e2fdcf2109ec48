/*
 * Draws the frame menu header: a tab row with one localized "menu_position" title, and under it a
 * top-centered box with a zero-gap inset that holds the menu row for the view model.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import app.labeledit.actions.positionMenu
import app.ui.TabRow
import app.text.TextUtils2
import androidx.compose.foundation.layout.padding as applyInset

@Composable
fun drawFrameMenuHeader(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    val tabTitles = listOf(TextUtils2.getLocalizedString("menu_position", context))
    // The index starts at 0, and null takes the place of the tab-change lambda the parts menu
    // passes, so this single tab stays selected.
    val titlePublished = Published(0, null, null, null)

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        TabRow(tabTitles, titlePublished)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .applyInset(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.TopCenter
        ) {
            positionMenu(viewModel)
        }
    }
}
