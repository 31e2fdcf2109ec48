/*
 * Builds the edit menu for a table cell: a toolbar, a Font/Spacing tab row, the matching tab
 * content, and a font-selection panel that slides in over the menu. The selected tab lives in
 * local state and is mirrored to the view model, which also supplies its starting value. The
 * cell's TextPartsBinder sits in state so the font tab recomposes whenever the styling callback
 * replaces it. When any focused part is locked, a tinted input-blocking layer is drawn over the
 * menu. The font panel's visibility is read from the view model's flag on every composition.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontPropertyMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontSelectMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.SpacingMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsBinder
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.textStyleModifier
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import app.labeledit.actions.EditToolbar
import app.theme.LockedOverlayColor
import app.ui.TabRow
import ui.clickable.clickableNoRipple
import app.text.TextUtils2

@Composable
fun TableMenu(viewModel: LabelEditViewModel, cellLabelParts: TableLabelParts.CellLabelParts) {

    val context = LocalContext.current
    // remember keeps the first value read from the view model; after that it changes only through
    // the tab row's didSet below.
    val tabIndex = remember { mutableStateOf(viewModel.tabIndex) }

    Column(Modifier.fillMaxWidth().padding(top = 20.dp)) {
        Box {
            Column {
                Row(Modifier.padding(Constants.MenuDimens.toolbarPadding)) {
                    EditToolbar(viewModel, true)
                }
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Held in state so that assigning a new binder recomposes FontPropertyMenu;
                    // the lambda given to textStyleModifier rebuilds it from the same cell.
                    val textPartsBinder = remember { mutableStateOf(TextPartsBinder(cellLabelParts)) }

                    Column(Modifier.fillMaxWidth().textStyleModifier(cellLabelParts) {
                        textPartsBinder.value = TextPartsBinder(cellLabelParts)
                    }) {
                        // タブ
                        val font = TextUtils2.getLocalizedString("menu_font", context)
                        val spacing = TextUtils2.getLocalizedString("menu_spacing", context)

                        // didSet updates the local index, which swaps the content below, and
                        // stores it in the view model so it becomes the starting tab next time.
                        TabRow(
                            listOf(font, spacing),
                            Published(tabIndex.value, didSet = { index, _, _ ->
                                tabIndex.value = index
                                viewModel.tabIndex = index
                            }, willSet = null)
                        )

                        Box(
                            Modifier.fillMaxWidth().padding(Constants.MenuDimens.contentPadding),
                            contentAlignment = Alignment.Center
                        ) {
                            // An index that maps to neither case reaches the else branch and shows
                            // no tab content.
                            val item = CellMenuTabIndex.fromRawValue(tabIndex.value)
                            when(item){
                                CellMenuTabIndex.Font    ->
                                    FontPropertyMenu(viewModel, textPartsBinder.value)
                                CellMenuTabIndex.Spacing ->
                                    SpacingMenu(viewModel, cellLabelParts)
                                else                     -> Unit
                            }
                        }
                    }

                    // 編集ロックだったらメニュー編集不可にする
                    val parts = viewModel.focusParts
                    // A null or empty focus list adds no overlay; one locked part among several is
                    // enough. Because it comes after the menu column in the same Box, the overlay
                    // stacks above it.
                    if(parts != null
                        && parts.filter{ it.isLocked().getStateValue() }.isNotEmpty()){

                        Box(Modifier.matchParentSize().background(LockedOverlayColor.copy(alpha = 0.5f)).clickableNoRipple())
                    }
                }
            }

            val configuration = LocalConfiguration.current
            // The full screen width in pixels is used as the slide offset, so the panel enters
            // from the right edge and leaves off it; for example, 360 dp at density 3 gives 1080
            // px.
            val width = with(LocalDensity.current) {
                configuration.screenWidthDp.dp.toPx().toInt()
            }

            // Both enter and exit use this 230 ms linear timing.
            val intSpec = tween<IntOffset>(
                durationMillis = 230,
                delayMillis = 0,
                easing = LinearEasing
            )

            // The qualified receiver calls the ColumnScope overload from the outer Column, because
            // the enclosing Box does not provide one.
            this@Column.AnimatedVisibility(
                visible = viewModel.isActiveFontSelectMenu().getStateValue(),
                enter =  slideInHorizontally(animationSpec = intSpec ){ width },
                exit  =  slideOutHorizontally(animationSpec =  intSpec){ width },
            ) {
                // This panel gets a fresh binder for the cell and does not share the state-held
                // one.
                FontSelectMenu(viewModel, TextPartsBinder(cellLabelParts))
            }
        }
    }
}
