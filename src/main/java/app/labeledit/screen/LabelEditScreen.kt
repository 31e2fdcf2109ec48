/*
 * Builds the label editing screen: a canvas area with optional rulers, page controls and a bottom
 * toolbar, plus a side button panel and stacked dialogs, all driven by observable state on
 * LabelEditViewModel. Buttons and back presses only flip view-model flags such as isDismiss,
 * isLabelSave, isLoading or applicationError, and the matching dialog or overlay in the same tree
 * reacts when it recomposes. Children of the inner Box are drawn in declaration order, so the
 * dialogs, loading view and text input sit above the canvas and toolbars, and EditCanvasOverlay is
 * drawn last over everything. A lifecycle observer is attached while the composable is in the
 * tree.
 */
package app.labeledit.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.labeleditor.EditCanvas
import canvas.EditCanvasOverlay
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import com.epson.labeleditormobile.R
import app.ui.NavigationBar
import app.ui.LabelSettingPanel
import app.ui.LoadingIndicator
import app.ui.MessageDialog
import components.MessageToast
import components.PagesIndicator
import app.ui.renderToolbarButtons
import app.ui.ToolbarItem
import label.save.showExitDialog
import label.save.LabelSaveDialog
import label.save.showDisposeDialog
import editor.EditSideButtons
import app.pages.ui.pagesButton
import app.pages.ui.UndoRedoButtons
import app.pages.ui.labelTextInput
import app.printer.error.PrintError
import galderio.ui.Ruler
import guide.TapeOverlay
import guide.UriNameUtilOverlay
import app.ui.labeleditor.EditorScreens
import app.imagelabel.LabelEditImagePicker
import app.labelimport.showImportMenu
import app.labelimport.showImportPicker
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import logging.AppLogger
import ui.clickable.clickableNoRipple
import app.nordetix.PickPdf
import app.theme.EditAreaBackgroundColor
import app.labelmenu.showPartsMenu
import app.labelmenu.ToolPanel

@Composable
fun LabelEditScreen(viewModel: LabelEditViewModel) {

    val context = LocalContext.current
    // Canvas top padding in dp, e.g. a 24 dp status bar gives 68 dp.
    val topExtra = ScreenUtil.getStatusBarHeight(context) + 44f

    // Always enabled, so the system back gesture never leaves the screen directly; the view model
    // gets the first chance to consume it, and only when backHandler() returns false does the same
    // exit logic as the navigation bar button run.
    BackHandler(true) {
        if (!viewModel.backHandler()) {

            // When connected, exit goes through ExitDialog, which watches isDismiss; otherwise the
            // screen navigates back at once.
            if (ApplicationData.isConnected) {
                viewModel.closeKeyboardAndEtc()
                viewModel.isDismiss.value = true
            } else {
                viewModel.closeKeyboardAndEtc()
                viewModel.navigationBack()
            }

        }
    }

    Box {
        Box(modifier = Modifier.fillMaxHeight()) {

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = topExtra.dp)
                    .background(EditAreaBackgroundColor),
                contentAlignment = Alignment.Center
            ) {
                EditCanvas(viewModel)

                // Ruler and tape overlays are composed only while guide lines are on, and are
                // drawn over the canvas because they come after it.
                if (viewModel.isShowGuideLine.stateValue) {
                    val printableGlobalRect = viewModel.printableGlobalRect.stateValue
                    Ruler(
                        printableGlobalRect,
                        ApplicationData.tapeLabel.labelEntity.tapeLength,
                        ApplicationData.tapeLabel.labelEntity.tapeWidth,
                        viewModel.scaleValue.stateValue.toFloat()
                    )

                    TapeOverlay(viewModel)
                    UriNameUtilOverlay(viewModel)
                }

                Column(modifier = Modifier.fillMaxSize()) {
                    PagesIndicator(viewModel, EditAreaBackgroundColor) {
                        // The page button appears only for multi-page labels and shows a 1-based
                        // index, e.g. nowPageIndex 0 of 3 pages displays 1 of 3.
                        if (viewModel.pages.stateValue > 1) pagesButton(viewModel.nowPageIndex.stateValue + 1, viewModel.pages.stateValue, LabelEditPartsPreviewAction(viewModel))
                    }
                }
            }

            // Touch-absorbing strip near the bottom of the screen
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The spacer pushes the 50 dp strip to start 20 dp above the real screen bottom,
                // e.g. a 800 dp screen places it from 780 dp, so it reaches past the visible area.
                Spacer(modifier = Modifier.height((ScreenUtil.getScreenRealHeightDp(context) - 20).dp).width(10.dp))
                // Taps here hit the no-op handler and do not reach the canvas underneath.
                Box(modifier = Modifier.fillMaxWidth().height(50.dp).clickableNoRipple(NoOpCallbackOne))
            }

            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {

                Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
                    // Uses the same connected/disconnected exit branch as the back handler, so
                    // changes to one should be mirrored in the other.
                    NavigationBar(barButtonPattern = BarButtonPattern.Default) {
                        if (ApplicationData.isConnected) {
                            viewModel.closeKeyboardAndEtc()
                            viewModel.isDismiss.value = true
                        } else {
                            viewModel.closeKeyboardAndEtc()
                            viewModel.navigationBack()
                        }
                    }

                    Row(
                        modifier = Modifier
                            .matchParentSize()
                            .padding(end = 5.dp, bottom = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        UndoRedoButtons(viewModel = viewModel)
                    }

                    // Blocks the navigation bar while import data is present
                    if (viewModel.importData.stateValue.hasData.stateValue) {
                        // Transparent overlay sized to the bar that swallows taps, so navigation
                        // and undo/redo cannot be used until the import data is handled.
                        Box(modifier = Modifier.matchParentSize().background(Color.Transparent).clickableNoRipple(NoOpCallbackTwo))
                    }
                }

                // Takes the remaining height so the tool panel and toolbar sit at the bottom.
                Spacer(modifier = Modifier.weight(1f))

                ToolPanel(viewModel)
                renderToolbarButtons(
                    listOf(
                        ToolbarItem(localizedString("label_edit_save", context), painterResource(R.drawable.toolbar_save))
                        {
                            // A focused part is released through tapMargin(); otherwise only the
                            // keyboard and related UI are closed before the save dialog opens.
                            if (viewModel.isFocusParts.value) {
                                viewModel.tapMargin()
                            } else {
                                viewModel.closeKeyboardAndEtc()
                            }

                            // LabelSaveDialog uses this flag as its state holder, so setting it
                            // opens the dialog, prefilled from defaultLabelName.
                            viewModel.isLabelSave.value = true
                            viewModel.defaultLabelName.value = viewModel.getDefaultLabelName()
                        },
                        ToolbarItem(localizedString("common_print", context), painterResource(R.drawable.toolbar_print))
                        {
                            // Returns early when checkCanShowPopup() reports true, leaving focus
                            // and keyboard untouched.
                            if (viewModel.checkCanShowPopup())
                                return@ToolbarItem

                            if (viewModel.isFocusParts.value) {
                                viewModel.tapMargin()
                            } else {
                                viewModel.closeKeyboardAndEtc()
                            }
                            if (viewModel.printerConnectStatus.value == PrinterConnectStatus.Connect) {
                                // Shows LoadingIndicator before the asynchronous status query;
                                // PrinterStatusHandler receives this column scope and the view
                                // model to continue once the status arrives.
                                viewModel.isLoading.value = true
                                viewModel.printerStatus(PrinterStatusHandler(this@Column, viewModel))
                            } else {
                                // Setting the error shows MessageDialog, whose OK action then
                                // navigates to printer settings.
                                viewModel.applicationError.value = PrintError.PrinterConnectError
                            }
                        }
                    )
                )
            }

            // Vertical position of the side panel, measured from the screen center
            val offsetHeight = ScreenUtil.getToolbarHeight(context)
            // When a part is focused the fixed 280 replaces this, moving the panel lower on
            // screen.
            var height = offsetHeight + 90
            val screenRealHeightDP = ScreenUtil.getScreenHeightDp(context) + ScreenUtil.getStatusBarHeight(context)
            if (viewModel.isFocusParts.stateValue) {
                height = 280f
            }
            // Example: screen 800 dp plus status bar 24 dp gives 412 half height; toolbar 56 gives
            // height 146, so the offset is 226 dp, while a focused part gives 412 - 280 - 40 = 92
            // dp.
            val newYCoor = screenRealHeightDP / 2 - height - 40

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(Constants.Layout.sidePanelPadding)
                    .offset(0.dp, newYCoor.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The panel is right-aligned and vertically centered, then shifted down by the
                // computed offset.
                EditSideButtons(viewModel)
            }

            EditorScreens(viewModel)
            showPartsMenu(viewModel)
            LabelSaveDialog(viewModel = viewModel, labelName = viewModel.labelName, isLabelSave = viewModel.isLabelSave)
            showExitDialog(viewModel, viewModel.isDismiss)

            if (viewModel.isLabelSaved.stateValue) {
                // On dismissal the toast clears the saved flag, so it shows once per save, and
                // drops the cached fonts.
                MessageToast("label_edit_saved_label", {
                    viewModel.isLabelSaved.value = false
                    ApplicationData.fontCache = null
                })
            }

            if (viewModel.isLabelSetting.stateValue) {
                LabelSettingPanel(viewModel)
            }

            showImportPicker(viewModel)
            PickPdf(viewModel)
            LabelEditImagePicker(viewModel)
            showImportMenu(viewModel)

            // Both outcomes are sent to the view model as State values tagged with its class name
            // rather than being handled here.
            showDisposeDialog(isDispose = viewModel.isDisposeLabel, onConfirm = {
                viewModel.sendCustomUtiState(State.DiscardOk, viewModel::class.java.simpleName)
            }, onDismiss = {
                viewModel.sendCustomUtiState(State.DiscardCancel, viewModel::class.java.simpleName)
            })

            // The error dialog is composed only while this screen is the current navigation
            // target, so errors set after navigating away are not shown here.
            if (viewModel.navigationLink.stateValue == NavigationLinks.LabelEdit) {
                // The font cache is cleared on every OK before the error-specific follow-up.
                MessageDialog(viewModel.applicationError, onPositive = {
                    ApplicationData.fontCache = null
                    when (viewModel.applicationError.value) {
                        PrintError.BarcodeInputError -> viewModel.barcodeErrorOkAction()
                        PrintError.PrinterConnectError -> viewModel.navigation(NavigationLinks.PrinterSetting)
                        else -> {}
                    }
                }, viewModel = viewModel)
            }

            LoadingIndicator(viewModel.isLoading)

            // Only the first focused part gets a text input; a null or empty focus list is not
            // guarded by a size check, and an unsupported part type falls through to no input.
            if (viewModel.isActiveTextField.stateValue) {
                val parts = viewModel.focusParts?.get(0)
                when (parts) {
                    is NumberingLabelParts -> {
                        // The numbering part records which field is being edited; Start, Step and
                        // Page get a numeric keyboard, and Page edits the view model's page count
                        // text rather than a field of the part.
                        when (parts.editText.stateValue) {
                            NumberingLabelParts.EditText.Prefix -> labelTextInput(text = parts.prefix.stateValue, viewModel = viewModel)
                            NumberingLabelParts.EditText.Suffix -> labelTextInput(text = parts.suffix.stateValue, viewModel = viewModel)
                            NumberingLabelParts.EditText.Start -> labelTextInput(text = parts.start.stateValue, keyboardType = KeyboardOptions(keyboardType = KeyboardType.Number), viewModel = viewModel)
                            NumberingLabelParts.EditText.Step -> labelTextInput(text = parts.step.stateValue, keyboardType = KeyboardOptions(keyboardType = KeyboardType.Number), viewModel = viewModel)
                            NumberingLabelParts.EditText.Page -> labelTextInput(text = viewModel.pagesText.stateValue, keyboardType = KeyboardOptions(keyboardType = KeyboardType.Number), viewModel = viewModel)
                            else -> {}
                        }
                    }
                    is TableLabelParts -> {
                        // A table shows an input only while one of its cells is focused.
                        parts.focusCell.stateValue?.let {
                            labelTextInput(text = it.cellText.stateValue, viewModel = viewModel)
                        }
                    }
                    is TextLabelParts -> {
                        labelTextInput(text = parts.text.stateValue, viewModel = viewModel)
                    }
                    is BarcodeLabelParts -> {
                        // The barcode part supplies its own keyboard options, letting each barcode
                        // type restrict input.
                        labelTextInput(text = parts.barcodeValue.stateValue, keyboardType = parts.getKeyboardType(), viewModel = viewModel)
                    }
                    else -> {}
                }
            }
        }

        EditCanvasOverlay(viewModel)
    }

    // Remembered per view model so the exact instance added to the lifecycle is the one later
    // removed.
    val observer = remember(viewModel) {
        LabelEditLifecycleObserver(viewModel)
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Keyed on the lifecycle, so a new owner detaches the observer from the old lifecycle and
    // attaches it to the new one; the label name and tape length are logged each time this runs.
    DisposableEffect(lifecycle) {

        AppLogger.log("#2958 Label Name: ${ApplicationData.tapeLabel.labelName} Label Length: ${ApplicationData.tapeLabel.labelEntity.tapeLength}")

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

}
