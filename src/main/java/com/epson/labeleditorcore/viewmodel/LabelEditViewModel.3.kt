/*
 * Loads a TapeLabel from ApplicationData into editable LabelParts and keeps the editor screen's
 * state in Published flags and lists. Loading runs in a fixed order: completionUrlLocal stores the
 * label, disposeData resets page, import and undo state, loadLabelData checks the label and
 * imports column data, and loadObject turns each drawable into a part. addHistory copies the
 * current parts, focus order, rotation, page and column data into ApplicationData.undoRedo, then
 * refreshes canUndo and canRedo. dismissAlertLocal closes every open menu, picker and dialog in
 * one call.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import app.printer.error.PrintError
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import app.frame.LanguageSettings
import app.frame.FrameData
import usecase.LabelEditUseCase

class LabelEditViewModel : ViewModelBase() {
    /**
     * Holds the action of a BarcodeScanError that was on screen when alerts were dismissed;
     * disposeData resets it to null.
     */
    private var barcodeErrorActionForCustomUtiCanceled: (() -> Unit)? = null

    /**
     * Set to true only as the last step of completionUrlLocal's main-thread block, after the new
     * label's parts are built.
     */
    private val isLabelLoaded = Published(false)

    // UseCase
    // ----------------
    val labelEditUseCase = LabelEditUseCase()
    /**
     * Used by loadObject to build one LabelParts per drawable, with this view model passed to each
     * part.
     */
    private val labelPartsFactory = LabelPartsFactory()

    // ----------------

    // UI
    // ----------------
    val isActiveTextField = Published(false)
    val isActiveFontSelectMenu = Published(false)
    val isTextConfirm = Published(false)
    val isShowGuideLine = Published(false)
    val isLockedParts = Published(false)
    val isBarcode1dTypeSelect = Published(false)
    val isBarcode2dTypeSelect = Published(false)
    val isOpenImportMenu = Published(false)
    val isImportSelect = Published(false)
    val isImportTypeSelect = Published(false)
    /**
     * Replaced as a whole list rather than edited in place, so each change publishes a new value;
     * addHistory stores a mutable copy of it.
     */
    val labelPartsArray = Published<List<LabelParts>>(listOf())
    /**
     * Null when no import data is loaded; loadLabelData fills it from the entity's columnData and
     * disposeData clears it.
     */
    val columnData = OptionalPublished<ImportColumnData>()
    val importData = Published(ImportData())

    val isImportStartRowInput = Published(false)
    val isImportMaxRowInput = Published(false)
    val multiRotation = Published(0f)
    private val isPDFSelect = Published(false)
    val isSliderChanging = Published(false)
    private var isShrinkLabelLength = Published(false)
    val isInputText = Published(false)
    val isFocusParts = Published(false)
    val isMultiFocusMode = Published(false)
    val isActiveDatePicker = Published(false)
    var isActiveTimePicker = Published(false)
    /**
     * This dialog is built and shown once, when the view model is created, and the same instance
     * is dismissed by dismissAlertLocal.
     */
    val datePickerDialog = Published(AlertDialog.Builder(context).show())
    private val isCameraLightOn = Published(false)
    var pickedImage = OptionalPublished<Bitmap>()
    var isImageSelect = Published(false)
    val isDismiss = Published(false)
    val isLabelSave = Published(false)
    val isInputLabelName = Published(false)
    val isLabelSaved = Published(false)
    val labelName = Published("")

    /** ラベル内にあるオブジェクトごとに選択順を保持 */
    val focusedOrderLabelPartsArray = Published<List<LabelParts>>(listOf())

    // ----------------

    // Property
    val nowPageIndex = Published(0)
    /**
     * Starts at 1, and disposeData resets it to 1; after a fresh load, loadObject copies it into
     * pagesText as a string.
     */
    val pages = Published(1)
    var pagesText = Published("1")
    val frameDataArray = Published<List<FrameData>>(listOf())
    /**
     * canUndo and canRedo mirror ApplicationData.undoRedo after each addHistory call.
     */
    var canUndo = Published(false)
    var canRedo = Published(false)
}
