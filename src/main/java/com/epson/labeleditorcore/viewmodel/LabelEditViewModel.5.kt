/*
 * Restores the label editor's state each time the screen starts. It first registers handlers on
 * ApplicationData so that background image reads, PDF previews, imports and errors clear the
 * loading flags and publish their results. It then pulls the values left in
 * ApplicationData.labelStateHolder back into its own fields and into the label parts. Order
 * matters: the label is loaded before focus and per-part settings are applied by index. Results
 * that arrived while the screen was stopped are passed through the handlers registered at the top.
 * Each handed-over value is cleared once used, so a later start does not apply it again.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.PointF
import app.printer.error.PrintError
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import java.util.UUID

/**
 * The published flags below drive the editor screen, and onStart resets or restores them from the
 * shared holder on every start.
 */
class LabelEditViewModel : ViewModelBase() {
    val isActiveTextField: Published<Boolean>
    /**
     * Copied from the state holder on each start.
     */
    private var tapTargetId: UUID? = null
    /**
     * Restored from the state holder's tabIndex on each start.
     */
    private var tabIndex = 0
    private val isImportSelect: Published<Boolean>
    private val isImportStartRowInput: Published<Boolean>
    private val isImportMaxRowInput: Published<Boolean>
    private val isPDFSelect: Published<Boolean>
    /**
     * Taken from the state holder once, which then nulls it.
     */
    private var addPartsPosition: PointF? = null
    val isActiveDatePicker: Published<Boolean>
    private val datePickerDialog: Published<AlertDialog>
    var isFileReading: Published<Boolean>
        private set
    val isLabelSave: Published<Boolean>
    private val isInputLabelName: Published<Boolean>
    val isLabelSaved: Published<Boolean>
    /**
     * The focused parts in the order they gained focus, rebuilt in onStart from the holder's
     * focusOrderEntries.
     */
    private val focusedOrderLabelPartsArray: Published<List<LabelParts>>
    /**
     * canUndo and canRedo are refreshed from ApplicationData.undoRedo after the label is loaded.
     */
    private var canUndo: Published<Boolean>
    private var canRedo: Published<Boolean>

    override fun onStart() {
        // Assigning these handlers replaces any that were set before, so results reach whichever
        // instance started most recently.
        ApplicationData.customUtiNoticeRefreshed = {
            customUtiNoticeLocal(it)
        }

        ApplicationData.onLabelChanged = {
            completionUrlLocal(it)
        }

        ApplicationData.dismissAlertRefreshed = {
            dismissAlertLocal()
        }

        // A bitmap that was read successfully resets the trim scale to 1.0, so the new image
        // starts unscaled.
        ApplicationData.onBitmapReady = {
            isLoading.value = false
            isFileReading.value = false
            galdeRioScaleValue.value = 1.0f
            pickedImage.value = it
        }

        // Despite the name, this path reports a failed read as FileReadError rather than
        // delivering an image.
        ApplicationData.onBitmapDone = {
            isLoading.value = false
            isFileReading.value = false
            applicationError.value = PrintError.FileReadError
        }

        // Page images and their paths are passed together to addPDFParts.
        ApplicationData.onPreviewLists = { previewImages, pagePathList ->
            isLoading.value = false
            isFileReading.value = false
            addPDFParts(previewImages, pagePathList)
        }

        ApplicationData.onDataChanged = {
            isLoading.value = false
            isFileReading.value = false
            applicationError.value = it
        }

        // The import result is stored before resetAddSettingData runs.
        ApplicationData.onImportData = {
            isLoading.value = false
            isFileReading.value = false
            importData.value = it
            resetAddSettingData()
        }

        // A failed import also resets the add settings, then reports LoadError.
        ApplicationData.onImportDone = {
            resetAddSettingData()
            isLoading.value = false
            isFileReading.value = false
            applicationError.value = PrintError.LoadError
        }

        // The base start runs only after every handler is in place.
        super.onStart()

        // One-shot value: it is consumed and set back to null so it affects only this start.
        if (ApplicationData.isPrinterChecked != null) {
            isLoading.value = ApplicationData.isPrinterChecked!!
            ApplicationData.isPrinterChecked = null
        }
        // labelSetting runs only when the screen is not coming back from a stop.
        if (!isOnStopped.value) {
            labelSetting()
        }
        isImportSelect.value = false
        isPDFSelect.value = false
        // Any open date picker is closed here; the date picker may be reopened further down for a
        // selected date part.
        datePickerDialog.value.dismiss()

        val appSettings = ApplicationData.labelStateHolder
        if (appSettings.inputDateTime != null) {
            setInputDateTime(appSettings.inputDateTime!!)
        }
        appSettings.pickedImage?.let {
            pickedImage.value = it
            appSettings.pickedImage = null
        }
        // At most one navigation happens, in priority order scan, print preview, parts preview,
        // printer setting. It happens only while the current link is LabelEdit, and these flags
        // are not cleared here.
        if (navigationLink.value == NavigationLinks.LabelEdit) {
            if (appSettings.scanRequested) {
                navigation(NavigationLinks.Scan)
            } else if (appSettings.printPreviewRequested) {
                navigation(NavigationLinks.PrintPreview)
            } else if (appSettings.partsPreviewRequested) {
                navigation(NavigationLinks.PartsPreview)
            } else if (appSettings.printerSettingRequested) {
                navigation(NavigationLinks.PrinterSetting)
            }
        }
        tapTargetId = appSettings.tapTargetId
        // A pending save pattern is published, then the holder is always left at New.
        appSettings.savePattern?.let {
            savePattern.value = it
            appSettings.savePattern = null
        }
        appSettings.savePattern = LabelSavePattern.New
        // Loads with the stop state still set, because isOnStopped is cleared only at the end of
        // onStart.
        loadLabelData(isOnStopped.value)
        // Restore focus state; entries with a non-negative index are ordered by that index
        val focusedMap = mutableMapOf<Int, LabelParts>()
        // Entries map to parts by position, and entries beyond the part count are skipped. For
        // example, entry indices [2, -1, 0] focus parts 0 and 2 and unfocus part 1, giving the map
        // {2: p0, 0: p2}, which sorts to [p2, p0].
        appSettings.focusOrderEntries.forEachIndexed { index, entry ->
            if (labelPartsArray.value.count() > index) {
                labelPartsArray.value[index].isFocus.value = (entry.index >= 0)
                if (entry.index >= 0) {
                    focusedMap[entry.index] = labelPartsArray.value[index]
                }
            }
        }
        focusedOrderLabelPartsArray.value = focusedMap.toSortedMap().values.toList()

        val appSettings0 = ApplicationData.labelStateHolder
        // The entries are cleared so the same focus is not restored twice.
        appSettings0.focusOrderEntries = mutableListOf()

        // Each safe cast matches only its own part type, so only the block for the selected part's
        // class applies. The index is used without a bounds check.
        if (appSettings0.selectedLabelIndex != null) {
            val index = appSettings0.selectedLabelIndex!!
            val imageLabelPartsRow = labelPartsArray.value[index] as? ImageLabelParts
            imageLabelPartsRow?.let {
                it.isSymbol.value = appSettings0.symbolFlag
                it.isConfirm.value = appSettings0.confirmFlag
            }
            val frameLabelPartsRow = labelPartsArray.value[index] as? FrameLabelParts
            frameLabelPartsRow?.let {
                it.isConfirm.value = appSettings0.confirmFlag
                it.defaultWidth = appSettings0.defaultWidth
                it.oldLeftWidth = appSettings0.oldLeftWidth
                it.oldRightWidth = appSettings0.oldRightWidth
            }
            val shapeLabelPartsRow = labelPartsArray.value[index] as? ShapeLabelParts
            shapeLabelPartsRow?.isConfirm?.value = appSettings0.confirmFlag

            val numberingLabelPartsRow = labelPartsArray.value[index] as? NumberingLabelParts
            numberingLabelPartsRow?.editText?.value = appSettings0.editText

            val dateLabelPartsRow = labelPartsArray.value[index] as? DateLabelParts
            // The date dialog is reopened only if the picker was active before the stop.
            if (dateLabelPartsRow != null && isActiveDatePicker.value) {
                dateLabelPartsRow.showDialog()
            }
            val tableLabelPartsRow = labelPartsArray.value[index] as? TableLabelParts
            if (tableLabelPartsRow != null) {
                if (appSettings0.cellRow != null && appSettings0.cellColumn != null) {
                    val row = appSettings0.cellRow!!
                    val column = appSettings0.cellColumn!!
                    // The row is checked against the row count and the column against the width of
                    // the first row. If either is out of range, cellRow and cellColumn stay in the
                    // holder.
                    if (row < tableLabelPartsRow.cellLabelPartsArray.value.count() && column < tableLabelPartsRow.cellLabelPartsArray.value[0].count()) {
                        val cellLabelParts = tableLabelPartsRow.cellLabelPartsArray.value[row][column]
                        cellLabelParts.isFocus.value = true
                        tableLabelPartsRow.focusCell.value = cellLabelParts
                        tableLabelPartsRow.isFocusCell.value = true
                        // Edit mode on the cell is restored only when the text field was active.
                        if (isActiveTextField.value) {
                            cellLabelParts.isEdit.value = true
                        }
                        appSettings0.cellRow = null
                        appSettings0.cellColumn = null
                    }
                }
            }
            // Cleared whether or not a matching part type was found.
            appSettings0.selectedLabelIndex = null
        }
        tabIndex = appSettings0.tabIndex
        // The preview images, column data, import data and add position are each taken from the
        // holder once and then nulled.
        if (appSettings0.previewImages != null) {
            previewImages.value = appSettings0.previewImages!!
            appSettings0.previewImages = null
        }
        if (appSettings0.columnData != null) {
            columnData.value = appSettings0.columnData!!
            appSettings0.columnData = null
        }
        if (appSettings0.importData != null) {
            importData.value = appSettings0.importData!!
            appSettings0.importData = null
        }
        appSettings0.addPartsPosition?.let {
            addPartsPosition = it
            appSettings0.addPartsPosition = null
        }
        // Runs after the parts are restored, and before the undo and redo flags are read.
        changeLabelPartsPage()
        canUndo.value = ApplicationData.undoRedo.canUndo()
        canRedo.value = ApplicationData.undoRedo.canRedo()

        // When a() on the result is false, the loading and save flags drop. isLabelSaved is set
        // only if the error recorded for this view model is NoError.
        appSettings0.saveResult?.let {
            appSettings0.saveResult = null
            if (!it.a()) {
                isLoading.value = false
                isLabelSave.value = false
                if (appSettings0.viewModelErrors[viewModelName] == PrintError.NoError) {
                    isLabelSaved.value = true
                }
            }
        }
        appSettings0.textComposition?.let {
            resetCompositionTextFieldValue(it)
            appSettings0.textComposition = null
        }

        // Deliver file-reading results that arrived while this screen was stopped
        var scanPreviewBitmap: Bitmap? = null
        if (ApplicationData.previewBitmap != null) {
            scanPreviewBitmap = ApplicationData.previewBitmap
            if (scanPreviewBitmap != null && ApplicationData.onBitmapReady != null) {
                ApplicationData.onBitmapReady?.invoke(scanPreviewBitmap)
                ApplicationData.previewBitmap = null
            }
        }
        // With no bitmap yet and a read still marked in progress, the spinner stays on.
        if ((scanPreviewBitmap == null) && isFileReading.value) {
            isLoading.value = true
        }
        // A failed read that was pending is reported once, and then the flag is reset.
        if (ApplicationData.onBitmapDone != null && ApplicationData.isPreviewing) {
            ApplicationData.onBitmapDone?.invoke()
            ApplicationData.isPreviewing = false
        }
        // The PDF lists are delivered only when both the images and the path list are present.
        var pdfPreviewImages: List<Bitmap>? = null
        var pdfPagePathList: List<String>? = null
        if (ApplicationData.bitmapList != null) {
            pdfPreviewImages = ApplicationData.bitmapList
            pdfPagePathList = ApplicationData.nameList
            if (pdfPreviewImages != null && pdfPagePathList != null && ApplicationData.onPreviewLists != null) {
                ApplicationData.onPreviewLists?.invoke(pdfPreviewImages, pdfPagePathList)
                ApplicationData.bitmapList = null
                ApplicationData.nameList = null
            }
        }
        if ((pdfPreviewImages == null) && isFileReading.value) {
            isLoading.value = true
        }
        // A pending error value is forwarded to applicationError and then cleared.
        if (ApplicationData.onDataChanged != null) {
            val errorData = ApplicationData.labelData
            if (errorData != null) {
                ApplicationData.onDataChanged?.invoke(errorData)
                ApplicationData.labelData = null
            }
        }
        // Import results follow the same deliver, clear and keep-spinner pattern as the bitmap
        // above.
        var importedData: ImportData? = null
        if (ApplicationData.importData != null) {
            importedData = ApplicationData.importData
            if (importedData != null && ApplicationData.onImportData != null) {
                ApplicationData.onImportData?.invoke(importedData)
                ApplicationData.importData = null
            }
        }
        if ((importedData == null) && isFileReading.value) {
            isLoading.value = true
        }
        // A failed import that was pending is reported once, and then the flag is reset.
        if (ApplicationData.onImportDone != null && ApplicationData.isImporting) {
            ApplicationData.onImportDone?.invoke()
            ApplicationData.isImporting = false
        }

        // Cleared last, so every step above still saw the stopped state.
        isOnStopped.value = false

        // After a label load, every text input mode is switched off.
        if (ApplicationData.isLabelLoaded) {
            isActiveTextField.value = false
            isImportStartRowInput.value = false
            isImportMaxRowInput.value = false
            isInputLabelName.value = false
        }
        if (navigationLink.value.isLabelEditView) {
            ApplicationData.fontReceived = true
        }
    }
}
