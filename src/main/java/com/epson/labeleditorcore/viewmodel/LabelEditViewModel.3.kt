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

    // =-=-=-================== Private Method ===================
    /** undoのために */
    private fun addHistory() {
        // The list is copied so later changes to labelPartsArray do not alter the stored history
        // entry, while the focus order list is stored as it is.
        ApplicationData.undoRedo.undoable.labelPartsArray =
            labelPartsArray.value.toMutableList() // copy
        ApplicationData.undoRedo.undoable.focusedLabelPartsArray =
            focusedOrderLabelPartsArray.value // read-only
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", 0)
        sharedPreferences.edit()
        // Left null when the DateFormat key is absent; otherwise the stored string is used, with
        // an empty string as the fallback.
        ApplicationData.undoRedo.undoable.dateFormat =
            if (sharedPreferences.contains("DateFormat")) {
                sharedPreferences.getString("DateFormat", "")
            } else {
                null
            }
        ApplicationData.undoRedo.undoable.multiFocusMode = isMultiFocusMode.value
        ApplicationData.undoRedo.undoable.multiRotation = multiRotation.value
        ApplicationData.undoRedo.undoable.nowPageIndex = nowPageIndex.value
        ApplicationData.undoRedo.undoable.columnData = columnData.value
        // Must run after every undoable field above is set, because it records the snapshot built
        // from them.
        ApplicationData.undoRedo.addHistory()
        canUndo.value = ApplicationData.undoRedo.canUndo()
        canRedo.value = ApplicationData.undoRedo.canRedo()
    }

    /** 読み込んだラベルを反映し、ラベル編集画面に戻す */
    private fun completionUrlLocal(tapeLabel: TapeLabel?) {
        // A null label does nothing, so no state is reset.
        tapeLabel?.let {
            AppLogger.instance.log("${labelPartsArray.value.isEmpty()} ${it.labelName}")
            // Only the Scan and PartsPreview screens are sent back to LabelEdit; any other screen
            // is left as it is.
            CoroutineScope(Dispatchers.Main).launch {
                if (navigationLink.value == NavigationLinks.Scan
                    || navigationLink.value == NavigationLinks.PartsPreview
                ) {
                    navigationLink.value = NavigationLinks.LabelEdit
                }
            }
            // Assigned right away, before the coroutine below runs, so that coroutine reads the
            // new label's margin and objects.
            ApplicationData.tapeLabel = tapeLabel

            CoroutineScope(Dispatchers.Main).launch {
                horizontalMarginValueMM.value = ApplicationData.tapeLabel.labelEntity.tapeMargin
                labelPartsArray.value = mutableListOf()
                isShrinkLabelLength.value = false

                // Resets happen first, then loadLabelData rebuilds the parts; isCustomUti true
                // makes loadObject call labelSetting even when the label has no objects.
                disposeData()
                loadLabelData(isCustomUti = true)
                isFocusParts.value = false
                isDisposeLabel.value = false
                ApplicationData.isPrinterChecked = false
                isLoading.value = false

                isLabelLoaded.value = true
            }
        }
    }

    /** 開始通知を受けたとき、接続状態に応じてラベルの破棄または破棄完了の通知を行う */
    private fun customUtiNoticeLocal(state: State) {
        // Only State.Start is handled: when connected, isDisposeLabel asks the screen to handle
        // discarding; otherwise the printer is marked checked and DiscardOk is sent at once, with
        // this class's simple name as the sender.
        if (state == State.Start) {
            if (ApplicationData.isConnected) {
                CoroutineScope(Dispatchers.Main).launch {
                    isDisposeLabel.value = true
                }
            } else {
                ApplicationData.isPrinterChecked = true
                sendCustomUtiState(State.DiscardOk, this.javaClass.simpleName)
            }
        }
    }

    /** アラートを消す.今開いたものすべて閉じる */
    private fun dismissAlertLocal() {
        val applicationError = applicationError.value
        // Saves the barcode scan error's action before super.dismissAlert runs, so the action is
        // still kept once the alert is gone.
        if (applicationError is PrintError.BarcodeScanError) {
            barcodeErrorActionForCustomUtiCanceled = applicationError.action
        }
        super.dismissAlert()
        isActiveFontSelectMenu.value = false
        isActiveDatePicker.value = false
        isActiveTextField.value = false
        isInputLabelName.value = false
        isImportStartRowInput.value = false
        isImportMaxRowInput.value = false
        isTextConfirm.value = false
        isPDFSelect.value = false
        isImportSelect.value = false
        isOpenImportMenu.value = false
        isImageSelect.value = false
        isBarcode1dTypeSelect.value = false
        isBarcode2dTypeSelect.value = false
        isImportTypeSelect.value = false
        isMultiFocusMode.value = false
        isFocusParts.value = false
        isLockedParts.value = false
        isShowGuideLine.value = false
        isSliderChanging.value = false
        isDisposeLabel.value = false
        isInputText.value = false
        isCameraLightOn.value = false
        isLabelSave.value = false
        isLabelSaved.value = false
        isDismiss.value = false

        // Also closes the shared date picker dialog created with the view model and clears the
        // time picker flag.
        datePickerDialog.value.dismiss()
        isActiveTimePicker.value = false

    }

    private fun disposeData() {
        pages.value = 1
        nowPageIndex.value = 0
        pickedImage.value = null
        columnData.value = null
        importData.value = ImportData()
        barcodeErrorActionForCustomUtiCanceled = null
        labelName.value = ""
        setLabelEditing(false)
        ApplicationData.undoRedo.resetUndoRedo()
    }

    /** 現在の言語に合うフレームのうち、期限が過ぎていないものを返す */
    private fun getSpecialFrames(): List<FrameData>? {
        // Returns null for a list of exactly one frame. Otherwise it returns the frames whose
        // language matches and whose limit date is now or later; a frame without a date has a null
        // limitDate and is left out.
        if (frameDataArray.value.size == 1) {
            return null
        }
        val language = LanguageSettings(context).language().rawValue
        val specialFrames = mutableListOf<FrameData>()
        frameDataArray.value
            .filter { it.attribute?.language == language }
            .map { frame ->
                val date = frame.attribute?.date
                val limitDate = if (date != null) getLimitDate(date) else null
                if (limitDate != null && limitDate >= LocalDateTime.now()) {
                    specialFrames.add(frame)
                }
            }
        return specialFrames
    }

    private fun loadLabelData(isResume: Boolean = false, isCustomUti: Boolean = false) {
        // The stored rows are cast to a mutable list and wrapped with the lead header; if the
        // entity has no column data, the current value is kept.
        val columnData = ApplicationData.tapeLabel.labelEntity.columnData
        if (columnData != null) {
            this.columnData.value = ImportColumnData(
                columnData.rows as MutableList<List<String>>,
                columnData.leadHeader
            )
        }
        ApplicationData.isLabelDataChanged = false
        // getBarcodeInputMaxValue supplies the limits for each barcode check. InvalidLabelData is
        // set only when no other error is showing, so an earlier error is not replaced.
        if (!ApplicationData.tapeLabel.labelEntity.checkValidation { type, isCheckDigit, value, shape ->
                getBarcodeInputMaxValue(type, isCheckDigit, value, shape)
            } && applicationError.value == PrintError.NoError
        ) {
            applicationError.value = PrintError.InvalidLabelData
        }
        // A resume loads the objects directly, while a fresh load runs loadObject inside
        // changeProperty(true).
        if (isResume) {
            loadObject(true, isCustomUti)
        } else {
            changeProperty(true) {
                loadObject(isCustomUti = isCustomUti)
            }
        }
    }

    private fun loadObject(isResume: Boolean = false, isCustomUti: Boolean = false) {
        val allObject = ApplicationData.tapeLabel.labelEntity.allObject
        if (allObject.isNotEmpty()) {
            val list = mutableListOf<LabelParts>()
            for (drawable in allObject) {
                val parts = labelPartsFactory.create(drawable, this)
                // Barcode parts get their image generated as soon as they are created.
                if (parts is BarcodeLabelParts) {
                    parts.setBarcodeImage()
                }
                // On resume, an ellipse flagged isCircle has its part's shape restored to Circle.
                if (isResume) {
                    val shapeParts = parts as? ShapeLabelParts
                    if (shapeParts != null) {
                        val ellipse = drawable.ellipse
                        if (ellipse != null && ellipse.isCircle) {
                            shapeParts.shape.value = ShapeLabelParts.ShapeType.Circle
                        }
                    }
                }
                list.add(parts)
            }
            labelPartsArray.value = list.toList()
            stretchLabelLength()
            // After a fresh load, the entity's objects are removed once they have been turned into
            // parts, so labelPartsArray holds the label's content; the editing flag is then reset,
            // labelSetting is applied and the page text is refreshed.
            if (!isResume) {
                ApplicationData.tapeLabel.labelEntity.objectRemoveAll()
                setLabelEditing(false)
                labelSetting()
                pagesText.value = pages.value.toString()
            }
        } else if (isCustomUti) {
            labelSetting()
        }
        // Runs on every path, including a label with no objects.
        setDefaultFont()
    }

    /**
     * Asks the driver for the manual printable area for the current tape width and kind, and
     * returns it as a UInt.
     */
    private fun printableArea(): UInt {
        val tapeWidth = ApplicationData.tapeLabel.labelEntity.tapeWidth
        val tapeKind = ApplicationData.tapeLabel.labelEntity.tapeKind
        return labelEditUseCase.driver.manualPrintableArea(context, tapeWidth, tapeKind).toUInt()
    }
}
