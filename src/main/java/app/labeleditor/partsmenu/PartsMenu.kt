/*
 * Builds the editing menu for the currently focused label parts and stacks a sliding
 * font-selection panel above it. A toolbar row comes first. Below it is a menu that depends on the
 * focus. With one focused part, the runtime type of that part picks a dedicated menu. With several
 * focused parts, either a shared text tab or a generic multi-select menu is shown. A translucent
 * layer blocks input whenever any focused part is locked. All state is read from the view model,
 * so the whole layout recomposes when focus, lock flags or the font-menu flag change.
 */
package app.labeleditor.partsmenu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import app.labeledit.actions.EditToolbar

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode.showBarcodeMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.date.DateMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame.drawFrameMenuHeader
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image.displayTabs
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_.ImportBarcode1dContent
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_.ImportBarcode2dPanel
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_.ImportTextMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.multiselect.common.MultiSelectMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.multiselect.text.showTextPartsTabs
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.numbering.NumberingMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.pdf.PdfMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape.ShapeTabContent
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table.TablePartsMenuContent
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.FontSelectMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsBinder
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.TextPartsMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text.textStyleModifier
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportTextLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

import app.theme.LockedOverlayColor

import ui.clickable.clickableNoRipple

/**
 * Takes no state of its own apart from the remembered text binder further down; everything else
 * comes from the view model passed in.
 */
@Composable
fun renderPartsMenu(
    viewModel: LabelEditViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 20.dp)
    ) {
        // The two children of this Box share the same area. The font select panel is declared
        // second, so it draws above the toolbar and the menus when it is visible.
        Box(contentAlignment = Alignment.TopCenter) {
            Column {
                Row(modifier = Modifier.padding(Constants.MenuDimens.toolbarPadding)) {
                    EditToolbar(viewModel)
                }
                // The menu column and the lock layer are siblings in this Box. The lock layer
                // comes second, so it draws over the menu column and covers it.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Column {
                        // Multi-focus mode decides between the per-type menus below and the
                        // multi-selection branch in the else block.
                        if (!viewModel.isMultiFocusMode().getStateValue()) {
                            // When focusParts is null, no menu is drawn. Otherwise only the first
                            // element chooses the menu.
                            viewModel.focusParts?.let {
                                // Branches are tested from top to bottom and the first match wins.
                                // A part that is an instance of more than one listed type gets the
                                // earlier menu, so reordering these branches can change which menu
                                // appears.
                                when (val focusParts = it[0]) {
                                    is NumberingLabelParts -> {
                                        NumberingMenu(viewModel, focusParts)
                                    }
                                    is DateLabelParts -> {
                                        DateMenu(viewModel, focusParts)
                                    }
                                    is ImportTextLabelParts -> {
                                        ImportTextMenu(viewModel, focusParts)
                                    }
                                    is TableLabelParts -> {
                                        TablePartsMenuContent(
                                            viewModel,
                                            focusParts
                                        )
                                    }
                                    is TextLabelParts -> {
                                        TextPartsMenu(viewModel, focusParts)
                                    }
                                    is ShapeLabelParts -> {
                                        ShapeTabContent(viewModel, focusParts)
                                    }
                                    is PDFLabelParts -> {
                                        PdfMenu(viewModel, focusParts)
                                    }
                                    is ImageLabelParts -> {
                                        displayTabs(viewModel, focusParts)
                                    }
                                    is ImportBarcode1dLabelParts -> {
                                        ImportBarcode1dContent(
                                            viewModel,
                                            focusParts,
                                        )
                                    }
                                    is ImportBarcode2dLabelParts -> {
                                        ImportBarcode2dPanel.Content(viewModel, focusParts)
                                    }
                                    is BarcodeLabelParts -> {
                                        showBarcodeMenu(viewModel, focusParts)
                                    }
                                    is FrameLabelParts -> {
                                        // Unlike the other menus, this one receives only the view
                                        // model and not the focused part. Part types that match no
                                        // branch fall through to an empty branch and show no menu.
                                        drawFrameMenuHeader(viewModel)
                                    }
                                    else -> {}
                                }
                            }
                        } else {
                            // Keeps only the text parts, in focus order, from the full list of
                            // focused parts.
                            val multiSelectList =
                                viewModel.focusedOrderLabelPartsArray.value.filterIsInstance<TextLabelParts>()
                            // Check for same object type
                            val textPartObj =
                                multiSelectList.lastOrNull() as TextLabelParts?
                            if (viewModel.focusedOrderLabelPartsArray.value == multiSelectList
                                && textPartObj != null
                            ) {
                                showTextPartsTabs(
                                    textPartObj,
                                    multiSelectList,
                                    viewModel
                                )
                            } else {
                                // The fallback for mixed types, non-text selections and empty
                                // selections.
                                MultiSelectMenu(viewModel)
                            }
                        }
                    }
                    // Unlike the menu choice, which looks only at the first focused part, the lock
                    // check examines every focused part.
                    viewModel.focusParts?.let {
                        val lockedFocusParts =
                            it.filter { labelParts ->
                                labelParts.isLocked.getStateValue()
                            }
                        // A single locked part is enough to show the layer. consumeClicks keeps
                        // taps from reaching the menu beneath it.
                        if (lockedFocusParts.isNotEmpty()) {
                            // Translucent cover over the menu while a focused part is locked
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(LockedOverlayColor.copy(alpha = 0.5f))
                                    .clickableNoRipple()
                            )
                        }
                    }
                }
            }

            // The font select menu slides in and out over the full screen width
            val screenWidth = with(LocalDensity.current) {
                // Converts the screen width from dp to pixels using the current density, because
                // the slide offsets are in pixels. For example, 400 dp at density 2.75 gives 1100
                // px.
                LocalConfiguration.current.screenWidthDp.dp.toPx()
            }.toInt()

            // The panel starts one screen width to the right and slides in, then slides back out
            // the same distance. Both directions run for 230 ms with linear easing.
            AnimatedVisibility(
                visible = viewModel.isActiveFontSelectMenu.getStateValue(),
                enter = slideInHorizontally(
                    initialOffsetX = { screenWidth },
                    animationSpec = tween(durationMillis = 230, easing = LinearEasing)
                ),
                exit = slideOutHorizontally(
                    targetOffsetX = { screenWidth },
                    animationSpec = tween(durationMillis = 230, easing = LinearEasing)
                )
            ) {
                // The text parts are read again on every recomposition of the panel content. The
                // same logic as the multi-select branch picks the last focused text part.
                val focusMultiLabelParts =
                    viewModel.focusedOrderLabelPartsArray.getStateValue().filterIsInstance<TextLabelParts>()
                val focusTextPartObject = focusMultiLabelParts.lastOrNull() as TextLabelParts?

                if (focusTextPartObject != null) {
                    // remember has no keys. The binder is therefore built only when the panel
                    // content first enters composition, and later focus changes leave it as it is
                    // until the modifier callback replaces it. If no text part is focused, the
                    // panel slides in empty.
                    val textPartsBinder = remember {
                        mutableStateOf(TextPartsBinder(focusTextPartObject, focusMultiLabelParts))
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .textStyleModifier(focusTextPartObject) {
                                // Replaces the binder with a new one built from the parts captured
                                // in this composition. Because the binder lives in mutable state,
                                // the assignment makes the font menu recompose.
                                textPartsBinder.value =
                                    TextPartsBinder(focusTextPartObject, focusMultiLabelParts)
                            }
                    ) {
                        // Reading textPartsBinder.value here subscribes this call to the state, so
                        // any binder replaced by the callback above reaches the font menu.
                        FontSelectMenu(viewModel, textPartsBinder.value)
                    }
                }
            }
        }
    }
}
