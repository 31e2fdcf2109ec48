/*
 * Holds the editing state of one tape label as observable values: the placed parts, focus, import
 * settings, paging and label length. New parts are built by the factory and go through the private
 * addLabelParts, which keeps the frame ordering, records focus order and then runs the after-add
 * steps, including auto-length stretching. Length changes are written back into the shared
 * ApplicationData tape label and mirrored into the displayed values. Page switches, import removal
 * and PDF or numbering insertion all reshape labelPartsArray and may re-run stretchLabelLength.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import app.frame.LabelPartsAdapter
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.BarcodeUtil
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import java.time.LocalDateTime
import kotlin.math.ceil
import kotlin.math.min

class LabelEditViewModel : ViewModelBase() {

    private var trimmedImage: Bitmap? = null

    internal val labelEditUseCase = LabelPartsAdapter()

    private val labelPartsFactory = LabelPartsFactory(labelEditUseCase)

    /**
     * Starts as the display string for the tape length stored in ApplicationData;
     * stretchLabelLength refreshes it afterwards.
     */
    private val labelLength = Published(getUnitValueString(ApplicationData.tapeLabel.labelEntity.tapeLength))

    private val labelTopMargin = Published(0.0f)

    private val labelBottomMargin = Published(0.0f)

    private val isActiveTextField = Published(false)

    private val isActiveFontSelectMenu = Published(false)

    private val isShowGuideLine = Published(false)

    private val isLockedParts = Published(false)

    /**
     * Parts in layout order; FrameLabelParts are always inserted at index 0, ahead of every other
     * part.
     */
    private val labelPartsArray = Published<List<LabelParts>>(emptyList())

    private val importData = Published(ImportData())

    private val isImportUseTitle = Published(false)

    private val importStartRow = Published(0)

    /**
     * Row settings for import; resetAddSettingData restores 99 rows and a start row of 0 or 1.
     */
    private val importRows = Published(99)

    private val isImportStartRowInput = Published(false)

    private val isImportMaxRowInput = Published(false)

    private val inputImportDefaultValue = Published(0)

    private var isShrinkLabelLength = Published(true)

    private val isFocusParts = Published(false)

    private val isMultiFocusMode = Published(false)

    private val canAddScroll = Published(false)

    private val dpi = Published(180.0)

    private val printResolution = Published(180)

    private var pickedImage = OptionalPublished<Bitmap>(null)

    /**
     * Image threshold, reset to 128 together with pickedImage and trimmedImage by
     * resetCreateImageProperty.
     */
    private var threshold = 128

    /**
     * Parts in the order they were added or focused, with the most recent last; addFocus keeps
     * each part in it only once.
     */
    private val focusedOrderLabelPartsArray = Published<List<LabelParts>>(emptyList())

    /**
     * Set by updateNextAddPosition to one unit right of and below the anchor part.
     */
    private var addPartsPosition: PointF? = null

    private val nowPageIndex = Published(0)

    private val pages = Published(1)

    private var pagesText = Published("1")

    fun setSymbolCategory(category: String) {
        // Persists the category under "SymbolCategory" in private shared preferences; apply()
        // writes asynchronously, so symbolCategory may run before the write reaches disk.
        val prefs = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        val edit = prefs.edit()
        edit.putString("SymbolCategory", category)
        edit.apply()
    }

    /**
     * Stretch the label length.
     */
    fun stretchLabelLength() {
        // Returns early while isLabelSetting is true, so the length is not changed under a
        // label-setting operation.
        if (isLabelSetting.value) {
            return
        }

        if (ApplicationData.tapeLabel.labelEntity.autoLength) {
            val baseLength = 10.0
            var marginRight: Double = 0.0
            val marginTop = UnitUtil.pixelToMM(labelTopMargin.value, dpi.value).toFloat()
            val marginBottom = UnitUtil.pixelToMM(labelBottomMargin.value, dpi.value).toFloat()

            // Example: horizontalMarginValueMM of 2 gives marginTotal 12.
            val marginTotal = baseLength + horizontalMarginValueMM.value

            for (parts in labelPartsArray.value) {
                val rotateRect = parts.rotateRect

                // A part counts only if it overlaps the printable band: its bottom edge must lie
                // below the top margin and its top plus the bottom margin must stay under
                // printTapeWidth.
                if (rotateRect.topLeft.y + rotateRect.height - marginTop > 0 && rotateRect.topLeft.y + marginBottom < printTapeWidth.value) {
                    // Right edge past marginTotal; e.g. x 30 and width 20 with marginTotal 12
                    // gives 38, and the largest such value is kept.
                    val tmp = rotateRect.topLeft.x + rotateRect.width - marginTotal
                    if (marginRight < tmp) {
                        marginRight = tmp
                    }
                }
            }

            // Continuing the example: ceil(38) + 12 + 2 = 52. With no counted parts marginRight
            // stays 0, giving 14; the result is capped at 1000.
            val length = ceil(marginRight) + marginTotal + horizontalMarginValueMM.value
            val strechLength = min(length, 1000.0)
            // Writes the shared tape label first, then mirrors it into printTapeLength, the
            // setting value and the display string.
            ApplicationData.tapeLabel.labelEntity.tapeLength = strechLength
            printTapeLength.value = ApplicationData.tapeLabel.labelEntity.tapeLength
            labelLengthSettingValue.value = printTapeLength.value
            labelLength.value = getUnitValueString(printTapeLength.value)
        }
    }

    fun symbolCategory(): String? {
        val prefs = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        prefs.edit()
        // Returns null when the key was never stored, so callers can tell "unset" apart from a
        // stored value.
        return if (prefs.contains("SymbolCategory")) {
            prefs.getString("SymbolCategory", "")
        } else {
            null
        }
    }

    /** Undoes the last edit. */
    fun undo() {
        // Reverts the shared undo history, then undoRedoAfterAction brings this model back in line
        // with it.
        ApplicationData.undoRedo.undo()
        undoRedoAfterAction()
    }

    /**
     * 1D barcode value with check digit.
     *
     * @param type Type of barcode.
     * @param barcodeValue 1D barcode value without check digit.
     *
     * @return value 1D barcode value with check digit.
     */
    private fun addCheckDigitToBarcode1dValue(type: BarcodeType, barcodeValue: String, startCode: String, stopCode: String, isCheckDigit: Boolean): String {
        // Empty values and code128 are returned unchanged, so no check digit or nw7 wrapping is
        // applied to them.
        if (barcodeValue.isEmpty() || type == BarcodeType.code128) {
            return barcodeValue
        }
        if (isCheckDigit) {
            return when(type) {
                // With isCheckDigit set, each type uses its own BarcodeUtil routine; only nw7 also
                // receives the start and stop codes.
                BarcodeType.code39 -> BarcodeUtil.getCode39CheckDigitValue(barcodeValue)
                BarcodeType.itf -> BarcodeUtil.getITFCheckDigitValue(barcodeValue)
                BarcodeType.nw7 -> BarcodeUtil.getCodabarCheckDigitValue(barcodeValue, startCode, stopCode)
                BarcodeType.code128 -> BarcodeUtil.getCode128CheckDigitValue(barcodeValue)
                BarcodeType.upce -> BarcodeUtil.getUPCECheckDigitValue(barcodeValue)
                else -> BarcodeUtil.getCheckDigitValue(barcodeValue)
            }
        } else if (!isCheckDigit && type == BarcodeType.nw7) {
            // "nw7" values are wrapped in their start and stop codes when no check digit is added.
            return "${startCode}${barcodeValue}${stopCode}"
        }
        return barcodeValue
    }

    /**
     * Set the value to the layout area.
     *
     * @param newLabelParts Parts to add.
     */
    private fun addLabelParts(newLabelParts: LabelParts) {
        // The whole insertion runs inside one changeProperty block, and existing focus is cleared
        // before the new part is added.
        changeProperty {
            allRemoveFocus()
            val labelPartsArray = this.labelPartsArray.value.toMutableList()

            if (newLabelParts is FrameLabelParts) {
                labelPartsArray.add(0, newLabelParts)
            } else {
                if (newLabelParts is BarcodeLabelParts) {
                    // Barcode parts get their image built before entering the list.
                    newLabelParts.setBarcodeImage()
                }

                labelPartsArray.add(newLabelParts)
            }
            this.labelPartsArray.value = labelPartsArray.toList()

            val focusedOrderLabelPartsArray = this.focusedOrderLabelPartsArray.value.toMutableList()
            // The new part is appended last in focus order, so it becomes the most recent entry.
            focusedOrderLabelPartsArray.add(newLabelParts)
            this.focusedOrderLabelPartsArray.value = focusedOrderLabelPartsArray.toList()

            addLabelPartsAfterAction()
        }
    }

    /**
     * Process after adding parts.
     */
    private fun addLabelPartsAfterAction() {
        // Clears image-processing state, recomputes auto length with the new part included, and
        // flags focus and scrolling for the view.
        resetCreateImageProperty()
        stretchLabelLength()

        isFocusParts.value = true
        canAddScroll.value = true
    }

    /**
     * Set the value to the PDF parts area.
     *
     * @param images Images of PDF.
     * @param sources Sources of PDF.
     */
    private fun addPDFParts(images: List<Bitmap>, sources: List<String>) {
        /**
         * Remove "Numbering" and other "PDF" objects.
         */
        val filteredArray = this.labelPartsArray.value.filter { value ->
            !((value is PDFLabelParts) || (value is NumberingLabelParts))
        }
        // The filtered list is assigned before addLabelParts runs, so only one PDF or numbering
        // part ever remains.
        labelPartsArray.value = filteredArray

        addLabelParts(LabelPartsType.PDF(images, sources))
    }


    /**
     * Update objects according to page switching.
     */
    private fun changeLabelPartsPage() {
        /**
         * Update label parts according to label page switching.
         */
        labelPartsArray.value.map { value ->
            when(value) {
                is PDFLabelParts -> value.changePage()
                is NumberingLabelParts -> value.updateText()
                is ImportLabelParts -> value.changePage()
                else -> Unit
            }
        }

        // Length is only recomputed when auto length and shrinking are both enabled, because page
        // content may change the parts' extent.
        if (isSettingAutoLength.value && isShrinkLabelLength.value) {
            stretchLabelLength()
        }
    }

    /**
     * Convert the time string set by the part.
     *
     * @param date time string.
     */
    private fun getLimitDate(date: String): LocalDateTime {
        // Expects the form "yyyy-MM-dd'T'HH:mm:ss", e.g. "2020-01-02T03:04:05"; without a "T" or
        // with non-numeric fields, the indexing or toInt throws.
        val splitDT = date.split("T")
        val splitDate = splitDT[0].split("-")
        val splitTime = splitDT[1].split(":")

        return LocalDateTime.of(
            splitDate[0].toInt(), splitDate[1].toInt(), splitDate[2].toInt(),
            splitTime[0].toInt(), splitTime[1].toInt(), splitTime[2].toInt()
        )
    }

    private fun removeAllImportLabelParts() {
        val importLabelPartsArray = this.labelPartsArray.value.toMutableList()
        // Every ImportLabelParts is removed at once, and paging returns to a single page at index
        // 0.
        importLabelPartsArray.removeAll { it is ImportLabelParts }

        this.labelPartsArray.value = importLabelPartsArray
        pages.value = 1
        nowPageIndex.value = 0

        if (isSettingAutoLength.value && isShrinkLabelLength.value) {
            stretchLabelLength()
        }
    }

    private fun resetAddSettingData() {
        isImportUseTitle.value = false
        // The start row is 1 when converted import data exists and 0 when it is empty.
        importStartRow.value = if (importData.value.convertedData.isNotEmpty()) { 1 } else { 0 }
        importRows.value = 99
        isImportStartRowInput.value = false
        isImportMaxRowInput.value = false
        inputImportDefaultValue.value = 0
    }

    /**
     * Reset the settings used during image processing.
     */
    private fun resetCreateImageProperty() {

        pickedImage.value = null
        trimmedImage = null
        threshold = 128

    }

    /**
     * Check if the tape resolution is updated.
     */
    private fun setPrintResolution() {
        // The resolved resolution is written only when it differs from the current value.
        labelEditUseCase.resolveTapeResolution(context).run {
            if (printResolution.value != this) {
                printResolution.value = this
            }
        }
    }

    /**
     * Trims the characters added for the check digit from a 1D barcode value.
     *
     * @param type Barcode type.
     * @param barcodeValue Barcode value.
     */
    private fun trimCheckDigit(type: BarcodeType, barcodeValue: String): String {
        // Values shorter than 2 characters and code128 are returned unchanged.
        if (barcodeValue.length < 2 || type == BarcodeType.code128) {
            return barcodeValue
        }
        val lastIndex = barcodeValue.length - 1
        return when(type) {
            BarcodeType.itf -> {
                // For itf, a leading "0" is removed instead of the last character: "012345"
                // becomes "12345", while "123456" becomes "12345".
                if (barcodeValue.take(1) == "0") {
                    barcodeValue.substring(1..lastIndex)
                } else {
                    barcodeValue.substring(0 until lastIndex)
                }
            }
            BarcodeType.upce -> {
                // For upce with a leading "0", both the first and last characters are dropped:
                // "01234565" becomes "123456".
                if (barcodeValue.take(1) == "0") {
                    barcodeValue.substring(1 until lastIndex)
                } else {
                    barcodeValue.substring(0 until lastIndex)
                }
            }
            else -> {
                // All other types lose only their final character, the check digit.
                barcodeValue.substring(0 until lastIndex)
            }
        }
    }

    private fun updateNextAddPosition() {
        // Nothing happens when focusParts is null.
        focusParts?.run {
            // With exactly one focused part, it becomes the only add anchor; e.g. a part at (10,
            // 5) sets addPartsPosition to (11, 6).
            if (this.size == 1) {
                labelPartsArray.value.map {
                    it.isAddPartsFocus = false
                }
                this[0].isAddPartsFocus = true
                addPartsPosition = PointF(this[0].x.value + 1, this[0].y.value + 1)
            } else {
                // With several focused parts, the one still flagged as the anchor is used; if none
                // is flagged, addPartsPosition keeps its old value.
                this.map {
                    if (it.isAddPartsFocus) {
                        addPartsPosition = PointF(it.x.value + 1, it.y.value + 1)
                    }
                }
            }
        }
    }

    /**
     * @param labelPartsType Category of barcode type.
     * @param value Initial value of barcode.
     */
    fun addBarcodeParts(labelPartsType: LabelPartsType, value: String) {
        // The factory receives this model so the barcode part can refer back to it.
        val barcodeParts = labelPartsFactory.createBarcode(labelPartsType, value, this)
        (barcodeParts as? BarcodeLabelParts)?.setBarcodeImage()
        addLabelParts(barcodeParts)
    }

    fun addFocus(labelParts: LabelParts) {
        // The switching steps below run only when the part is not already focused; re-tapping a
        // focused part skips them.
        if (!labelParts.isFocus.value) {
            if (isActiveTextField.value) {
                changeProperty {
                    this.isActiveTextField.value = false
                }
            }

            // In single-focus mode, tapMargin and allRemoveFocus clear earlier selections; in
            // multi-focus mode they are kept.
            if (!isMultiFocusMode.value) {
                tapMargin()
                allRemoveFocus()
            }
            labelParts.isFocus.value = true
        }

        isFocusParts.value = true
        isActiveFontSelectMenu.value = false

        val focusedOrderLabelPartsArray = this.focusedOrderLabelPartsArray.value.toMutableList()

        /**
         * Move the object being focused to the end of the array.
         */
        if (this.focusedOrderLabelPartsArray.value.contains(labelParts)) {
            // Removing before appending keeps one entry per part and moves the tapped part to the
            // end of the order.
            focusedOrderLabelPartsArray.removeIf {
                it == labelParts
            }
        }
        focusedOrderLabelPartsArray.add(labelParts)
        this.focusedOrderLabelPartsArray.value = focusedOrderLabelPartsArray.toList()

        if (labelParts.isLocked.value) {
            // Focusing a locked part sets isLockedParts; nothing in this method clears it.
            isLockedParts.value = true
        }
        // Runs after the focus update so the add anchor reflects the current selection.
        updateNextAddPosition()
    }


    fun addLabelParts(labelPartsType: LabelPartsType) {
        addLabelParts(labelPartsFactory.create(labelPartsType, this))
    }

    fun addNumberingParts() {
        /**
         * Remove "PDF" and other "Numbering" objects.
         */
        val filteredArray = this.labelPartsArray.value.filter { value ->
            !((value is PDFLabelParts) || (value is NumberingLabelParts))
        }
        this.labelPartsArray.value = filteredArray

        // Numbering starts with two pages, and the page text is kept in step with the count.
        pages.value = 2
        pagesText.value = pages.value.toString()
        addLabelParts(LabelPartsType.Numbering)
    }

    /**
     * Remove focus on all label parts.
     */
    fun allRemoveFocus() {
        // Calls removeFocus on every part, then clears the focus flag and the guide line.
        labelPartsArray.value.map { removeFocus(it) }
        isFocusParts.value = false
        isShowGuideLine.value = false
    }
}
