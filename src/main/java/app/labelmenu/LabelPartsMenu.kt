/*
 * Builds the label editor's overlay menus from the view model's observable state: the import
 * dialog and panel, the two barcode type pickers, the general parts menu, and a picker for
 * whichever kind of part is focused. Each overlay gets its visibility from a Published value made
 * from current state with get set to null, and its setter writes the user's choice back to the
 * view model, usually ending in tapMargin. While an image is picked the box returns early, so none
 * of these overlays is composed.
 */
package app.labelmenu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.labeleditor.partsmenu.renderPartsMenu
import app.ui.AnimatedPanel
import app.ui.ModalDialog
import app.ui.showConfirmDialog
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode.BarcodeMenuContent
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode.showBarcodeTypes
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame.drawFramePartsContent
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_.ImportMenu
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_.ImportMenuScreen
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape.ShapeTypeContent
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table.TableMenu
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import editor.symbol.SymbolPicker

/**
 * Composable: it must be called from composition, and it reads state through stateValue on each
 * pass.
 */
@Composable
fun showPartsMenu(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    // These two flags are read once up front and combined below, so the parts menu shows only when
    // a part has focus and no text field is active.
    val isFocusParts = viewModel.isFocusParts.stateValue
    val isActiveTextField = viewModel.isActiveTextField.stateValue

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // No menus are shown while an image is picked
        if (viewModel.pickedImage.stateValue != null) return@Box
        // The import dialog's visibility is bound straight to the view model's flag, with no
        // setter logic of its own.
        ModalDialog(isOpen = viewModel.isOpenImportMenu) {
            ImportMenuScreen(viewModel)
        }

        // The panel opens when the import data holds data. Its height is 98% of the screen height
        // minus the keyboard height, and it is shifted up by the keyboard height. For example, an
        // 800 dp screen with a 300 dp keyboard gives 784 - 300 = 484 dp, offset by -300 dp.
        AnimatedPanel(
            viewModel.importData.stateValue.hasData.stateValue,
            ScreenUtil.getScreenHeightDp(context) * 0.98F -
                    viewModel.keyboardHeight.stateValue,
            Modifier.offset(
                0.dp,
                -viewModel.keyboardHeight.stateValue.dp
            )
        ) {
            ImportMenu(viewModel)
        }

        // The one-dimensional and two-dimensional barcode type pickers each have their own
        // visibility flag in the view model.
        ModalDialog(
            isOpen = viewModel.isBarcode1dTypeSelect
        ) {
            BarcodeMenuContent(viewModel)
        }

        ModalDialog(
            isOpen = viewModel.isBarcode2dTypeSelect
        ) {
            showBarcodeTypes(viewModel)
        }
        // The setter stores the new visibility in isFocusParts and calls tapMargin only when the
        // menu is being hidden. It then calls allRemoveFocus on every change, whether the menu
        // opens or closes. Back taps are enabled only while the font select menu is active.
        ModalDialog(
            Published(
                isFocusParts && !isActiveTextField,
                set = { isDisplay, _, _ ->
                    viewModel.isFocusParts.value = isDisplay
                    if (!isDisplay) {
                        viewModel.tapMargin()
                    }
                    viewModel.allRemoveFocus()
                },
                get = null
            ),
            hideCloseButton = viewModel.isActiveFontSelectMenu.stateValue,
        ) {
            renderPartsMenu(viewModel)
        }

        // Focused parts, or null when nothing is focused
        val focusParts =
            viewModel.labelPartsArray.stateValue.filter { it.isFocus.stateValue }.ifEmpty { null }
        // The filter yields the focused parts, and ifEmpty turns an empty list into null so this
        // block is skipped. Only the first focused part, it[0], decides which picker appears, and
        // each kind is tested with its own safe cast.
        focusParts?.let {
            (it[0] as? ShapeLabelParts)?.let { shapeLabelParts ->
                showConfirmDialog(
                    Published(
                        shapeLabelParts.isConfirm.stateValue,
                        set = { it, _, _ ->
                            if (it) {
                                // Here tapMargin runs when the setter receives true, whereas the
                                // table cell dialog below calls it on false.
                                viewModel.tapMargin()
                            }
                        },
                        get = null
                    )
                ) {
                    ShapeTypeContent(shapeLabelParts)
                }
            }

            (it[0] as? ImageLabelParts)?.let { imageLabelParts ->
                if (imageLabelParts.isSymbol.stateValue) {
                    showConfirmDialog(
                        Published(
                            imageLabelParts.isConfirm.stateValue,
                            set = { it, _, _ ->
                                if (it) {
                                    viewModel.tapMargin()
                                }
                            },
                            get = null
                        )
                    ) {
                        SymbolPicker(
                            viewModel, imageLabelParts
                        )
                    }
                }
            }

            (it[0] as? FrameLabelParts)?.let { frameLabelParts ->

                showConfirmDialog(Published(
                    frameLabelParts.isConfirm.stateValue,
                    set = { it, _, _ ->
                        if (it) {
                            viewModel.tapMargin()
                        }
                    },
                    get = null
                )) {
                    drawFramePartsContent(
                        viewModel,
                        frameLabelParts,
                    )
                }
            }

            (it[0] as? TableLabelParts)?.let { tableLabelParts ->
                tableLabelParts.focusCell.stateValue?.let { cellLabelParts ->
                    if (!cellLabelParts.isEdit.stateValue) {
                        ModalDialog(
                            Published(
                                cellLabelParts.isFocus.stateValue,
                                set = { it, _, _ ->
                                    if (!it) {
                                        viewModel.tapMargin()
                                    }
                                },
                                get = null
                            ),
                            hideCloseButton = viewModel.isActiveFontSelectMenu.stateValue,
                        ) {
                            TableMenu(viewModel, cellLabelParts)
                        }
                    }
                }
            }
        }
    }
}
