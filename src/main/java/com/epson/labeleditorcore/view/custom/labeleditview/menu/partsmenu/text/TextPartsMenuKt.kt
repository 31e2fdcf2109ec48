/*
 * Builds the text-part edit menu: a tab row with three localized labels picks which sub-menu is
 * drawn in the box below it. The selected tab lives in local state that starts from
 * viewModel.tabIndex and is written back to it on every tab change. A TextPartsBinder wraps the
 * text part and is rebuilt by the column modifier's change callback. This keeps the font menu in
 * step with the part and its font settings.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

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
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext
import app.labeledit.actions.positionMenu
import app.text.TextUtils2
import androidx.compose.foundation.layout.padding
import app.ui.TabRow
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import ui.clickable.performOnChange

@Composable
fun TextPartsMenu(viewModel: LabelEditViewModel, textLabelParts: TextLabelParts) {
    val context = LocalContext.current

    // Seeded once from the view model; remember keeps the index across recompositions until a tab
    // click replaces it.
    var tabIndex by remember { mutableStateOf(viewModel.tabIndex) }
    // remember has no keys, so a new textLabelParts does not by itself give a new binder; only the
    // callback passed on the next line replaces it.
    var binder by remember { mutableStateOf(TextPartsBinder(textLabelParts)) }

    Column(modifier = Modifier.fillMaxWidth().textStyleModifier(textLabelParts) {
        binder = TextPartsBinder(textLabelParts)
    }) {
        TabRow(tabNames = listOf(
            TextUtils2.getLocalizedString("menu_font", context),
            TextUtils2.getLocalizedString("menu_spacing", context),
            TextUtils2.getLocalizedString("menu_position",context)) ,
            enableIndex = Published(tabIndex, didSet = { index, _, _ ->
                tabIndex = index
                viewModel.tabIndex = index
            }),
            )

        // Receives a raw tab index; for example 1 would select Spacing if that entry's rawValue is
        // 1.
        Box(modifier = Modifier.fillMaxWidth().padding(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.TopStart) {
            // An index that matches no TabIndex rawValue falls to the else branch, which leaves
            // the box empty rather than failing.
            when (TabIndex.values().firstOrNull { it.rawValue == tabIndex }) {
                TabIndex.Font -> FontPropertyMenu(viewModel, binder)
                // Unlike the font menu, the spacing menu takes the text part directly instead of
                // the binder.
                TabIndex.Spacing -> SpacingMenu(viewModel, textLabelParts)
                TabIndex.Position -> positionMenu(viewModel = viewModel)
                else -> { }
            }
        }

    }
}

/**
 * Passes the part itself, its fontName state value and its fontSize state value to
 * performOnChange, each with the same perform callback; composed gives the chain a composition
 * scope at each use site.
 */
fun Modifier.textStyleModifier(textLabelParts: TextLabelParts, perform: () -> Unit): Modifier {
    return this.composed {
        Modifier.performOnChange(textLabelParts, perform).performOnChange(textLabelParts.fontName.stateValue, perform).performOnChange(textLabelParts.fontSize.stateValue, perform)
    }
}
