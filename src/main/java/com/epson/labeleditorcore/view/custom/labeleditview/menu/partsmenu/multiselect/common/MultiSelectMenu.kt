/*
 * Renders the menu for a multiple selection: a tab row with one localized Position tab above a
 * full-width box that always shows the position menu for the shared view model.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.multiselect.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import app.text.TextUtils2 as LocalizedText
import app.labeledit.actions.positionMenu
import app.ui.TabRow
import androidx.compose.foundation.layout.padding as inset

@Composable
fun MultiSelectMenu(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        TabRow(
            tabNames = listOf(
                LocalizedText.getLocalizedString("menu_position", context)
            ),
            enableIndex = Published(
                0
            )
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .inset(Constants.LayoutSizes.zeroGapInset)
        ) {
            positionMenu(viewModel = viewModel)
        }
    }
}
