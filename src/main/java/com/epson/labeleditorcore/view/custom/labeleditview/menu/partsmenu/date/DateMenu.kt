/*
 * Shows the editing menu for a date label part as a tab bar plus one content panel beneath it. The
 * selected tab index lives in remembered Compose state and is copied back to the view model on
 * each change, so a fresh menu opens on the last tab used. The format, spacing and position panels
 * get the view model and the date part directly. The font panel instead gets a TextPartsBinder,
 * which is rebuilt whenever the part reports a change.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.date

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontPropertyMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.SpacingMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsBinder
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.textStyleModifier
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts

import logging.AppLogger

import app.labeledit.actions.positionMenu

import app.ui.TabRow

import androidx.compose.foundation.layout.padding as applyInset
import app.text.TextUtils2.Companion.getLocalizedString as resourceString

@Composable
fun DateMenu(viewModel: LabelEditViewModel, dateLabelParts: DateLabelParts) {

    val context = viewModel.context
    val preferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
    preferences.edit()
    // Logs the stored DateFormat preference, or null when that key has never been written.
    AppLogger.log("format:" + if (preferences.contains("DateFormat")) preferences.getString("DateFormat", "") else null)

    // Seeded from viewModel.tabIndex only on first composition; remember then keeps later
    // selections across recompositions.
    var tabIndex by remember { mutableStateOf(viewModel.tabIndex) }

    // Held in mutable state so that replacing the binder recomposes the font panel that reads it.
    var partsBinder by remember {
        mutableStateOf(
            TextPartsBinder(
                dateLabelParts
            )
        )
    }

    // When dateLabelParts changes, a new binder is built around the same part.
    val menuModifier = Modifier.fillMaxSize()
        .textStyleModifier(dateLabelParts) { partsBinder = TextPartsBinder(dateLabelParts) }

    Column(
        modifier = menuModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The titles are listed in the same order as the tab indices, so the index TabRow reports
        // selects the matching panel below.
        TabRow(
            listOf(
                resourceString("menu_date_format", LocalContext.current),
                resourceString("menu_font", LocalContext.current),
                resourceString("menu_spacing", LocalContext.current),
                resourceString("menu_position", LocalContext.current)
            ),
            Published(
                tabIndex,
                didSet = { index: Int, _, _ ->
                    tabIndex = index
                    viewModel.tabIndex = tabIndex
                }
            ))

        Box(
            modifier = Modifier.fillMaxSize().applyInset(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // Finds the enum entry whose rawValue equals the selected index; an index matching no
            // entry renders an empty panel.
            when (TabIndex.values().firstOrNull { it.rawValue == tabIndex }) {
                TabIndex.Format -> DateFormatList(viewModel, dateLabelParts)
                // Only the font panel receives the binder rather than the raw part.
                TabIndex.Font -> FontPropertyMenu(viewModel, partsBinder)
                TabIndex.Spacing -> SpacingMenu(viewModel, dateLabelParts)
                TabIndex.Position -> positionMenu(viewModel)
                else -> {}
            }
        }
    }
}
