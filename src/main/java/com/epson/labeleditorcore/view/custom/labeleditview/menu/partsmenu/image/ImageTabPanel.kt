/*
 * Draws the image part's editing menu as a tab row above the content of the selected tab.
 * Non-symbol images get a property tab and a position tab, while symbols get only a position tab.
 * The selected index lives in remembered state seeded from model.tabIndex. A tab click writes the
 * new index to both that state and the model, so the choice is restored when the menu is composed
 * again.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.labeledit.actions.positionMenu
import app.text.TextUtils2
import app.ui.TabRow
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

@Composable
fun displayTabs(model: LabelEditViewModel, parts: ImageLabelParts) {

    val context = LocalContext.current

    // Without keys, remember reads model.tabIndex only on first composition, so a later change
    // made elsewhere to model.tabIndex does not reach this state.
    val tabIndex = remember { mutableStateOf(model.tabIndex) }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Symbols only offer the position tab
        if (!parts.isSymbol.stateValue) {
            // The label order must match the TabIndex raw values: property is 0 and position is 1.
            // The setter changes the local state, which triggers recomposition, and copies the
            // value to the model.
            TabRow(
                tabNames = listOf(
                    TextUtils2.getLocalizedString("menu_image_property_adjustment", context),
                    TextUtils2.getLocalizedString("menu_position", context)
                ),
                enableIndex = Published(
                    tabIndex.value,
                    didSet = { value, _, _ ->
                        tabIndex.value = value
                        model.tabIndex = value
                    },
                    willSet = null
                )
            )
            Box(modifier = Modifier.fillMaxWidth().padding(Constants.LayoutSizes.zeroGapInset)) {
                // An index that matches neither raw value, for example 2, leaves the box empty.
                when (tabIndex.value) {
                    TabIndex.Property.rawValue -> {
                        ImagePropertyMenu(model, parts)
                    }
                    TabIndex.Position.rawValue -> {
                        positionMenu(model)
                    }
                }
            }
        } else {
            // The single tab is pinned at index 0 and no setter is given, so for symbols neither
            // the local tabIndex nor model.tabIndex is changed.
            TabRow(
                tabNames = listOf(
                    TextUtils2.getLocalizedString("menu_position", context)
                ),
                enableIndex = Published(0, willSet = null)
            )
            Box(modifier = Modifier.fillMaxWidth().padding(Constants.LayoutSizes.zeroGapInset)) {
                positionMenu(model)
            }
        }
    }
}
