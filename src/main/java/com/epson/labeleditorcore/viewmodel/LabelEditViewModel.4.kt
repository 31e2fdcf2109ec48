/*
 * Rebuilds the editor's label parts and focus state from the current undo/redo snapshot, derives
 * the label's pixel geometry (length, width, top, bottom and horizontal margins, dpi) from the
 * stored tape entity and shared preferences, and turns a picked image into a cropped, trimmed and
 * thresholded image part. Data flows from ApplicationData and the "LabelEditorMobilePreference"
 * preferences into Published fields that the view observes. Call order matters.
 * undoRedoAfterAction restores column data before rebuilding the parts, because import parts read
 * columnData for their page count. labelSetting sets tape width and kind before computing margins
 * and dpi, which read them. Barcode lookups scan barcodeDataArray, and the last matching entry
 * wins.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context.MODE_PRIVATE
import android.graphics.Bitmap
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.usecase.BarcodeData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import app.frame.LabelPartsAdapter
import app.bitmap.medianLuminance
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.round
import logging.AppLogger
import units.DimensionConverter
import app.text.TextUtils2

// This file holds one section of the view model that drives the label editor. The section covers
// how label parts are rebuilt after undo and redo, how margins and tape settings are derived,
// how an image is picked and trimmed into a label part, and how barcode limits and the
// saved-label and frame title lists are produced. The members below are declared in other sections
// and are used here:
// private fun getSpecialFrames(): List<FrameData>?
// private fun printableArea(): Int
// fun setColumnData(importColumnData: ImportColumnData?, isUndoRedo: Boolean)
// fun setFont(fontName: String)
// fun stretchLabelLength()
// private fun addLabelParts(newLabelParts: LabelParts)
// private fun setPrintResolution()
// private fun updateNextAddPosition()
// fun addLabelParts(labelPartsType: LabelPartsType)
// fun getColumnData(): OptionalPublished<ImportColumnData>
// fun setNowPageIndex(index: Int, undo: Boolean)
// fun setZoomScale()
// fun trimImage(image: Bitmap): Bitmap?
// fun trimViewAreaImage(image: Bitmap): Bitmap
class LabelEditViewModel : ViewModelBase() {

    // region private
    private var trimmedImage: Bitmap? = null
    // endregion

    private val isLabelLoaded: Published<Boolean>

    // region internal
    internal val labelEditUseCase: LabelPartsAdapter
    // endregion

    private val labelLength: Published<Float>
    private val labelWidth: Published<Float>
    private val labelTopMargin: Published<Float>
    private val labelBottomMargin: Published<Float>
    private val horizontalLabelMargin: Published<Float>
    private val labelPartsArray: Published<List<LabelParts>>
    private val multiRotation: Published<Float>
    private var isShrinkLabelLength: Published<Boolean>
    private val isFocusParts: Published<Boolean>
    private val isMultiFocusMode: Published<Boolean>
    private val dpi: Published<Double>
    private val printResolution: Published<Int>
    private val galdeRioRect: Published<Rect>
    private var galdeRioShowSize: Published<Size>
    /**
     * Holds the image chosen for a new image part. The non-symbol path of addImageLabelParts
     * replaces it with its thresholded version.
     */
    private var pickedImage: OptionalPublished<Bitmap>
    private val focusedOrderLabelPartsArray: Published<List<LabelParts>>
    private val pages: Published<Int>
    private var pagesText: Published<String>
    /**
     * Holds the threshold last computed for a picked image, and keeps it between calls.
     */
    private var threshold: Int = 0
    /**
     * Holds a per-type table of 1D barcode limits, read by the three barcode lookups below.
     */
    private val barcodeDataArray: List<BarcodeData>
    private var canUndo: Published<Boolean>
    private var canRedo: Published<Boolean>

    /**
     * Duplicates every part of the current undoable snapshot so the editor works on its own
     * copies. The page count stays 1 unless a numbering, import or PDF part is present. Later
     * parts overwrite earlier ones, so with a 5-page numbering part followed by a 3-image PDF
     * part, the result is 3 pages.
     */
    private fun remakeLabelPartsArray() {
        val sourceLabelPartsArray: List<LabelParts>
        var sourceFocusedLabelPartsArray: List<LabelParts>
        val copyLabelPartsArray = mutableListOf<LabelParts>()
        val barcodeLabelPartsArray = mutableListOf<BarcodeLabelParts?>()
        var pageCount = 1

        run {
            val label = ApplicationData.undoRedo
            sourceFocusedLabelPartsArray = label.undoable.focusedLabelPartsArray
            sourceLabelPartsArray = label.undoable.labelPartsArray
        }

        // barcodeLabelPartsArray gets exactly one slot per part, null for non-barcode parts, so it
        // stays index-aligned with copyLabelPartsArray.
        sourceLabelPartsArray.forEach { sourceLp ->

            val labelParts = sourceLp.duplicate(this)
            copyLabelPartsArray.add(labelParts)

            // 対応するfocusedParts
            sourceFocusedLabelPartsArray =
                sourceFocusedLabelPartsArray.map { if (it == sourceLp) labelParts else it }

            if (labelParts is NumberingLabelParts) {
                pageCount = labelParts.pages.value
            }
            if (labelParts is ImportLabelParts) {
                // A header row is not a page, so 11 rows with isHeader gives 10 pages.
                pageCount = columnData.value.let { columnData ->
                    val cnt = columnData!!.rows.count()
                    if (columnData.isHeader) cnt - 1 else cnt
                }
            }
            if (labelParts is PDFLabelParts) {
                pageCount = labelParts.images.value.count()
            }
            if (labelParts is BarcodeLabelParts) {
                // The barcode image is regenerated on the copy rather than reused from the
                // snapshot part.
                labelParts.setBarcodeImage()
                barcodeLabelPartsArray.add(labelParts)
            } else {
                barcodeLabelPartsArray.add(null)
            }
        }

        labelPartsArray.value = copyLabelPartsArray
        focusedOrderLabelPartsArray.value = sourceFocusedLabelPartsArray
        pages.value = pageCount
        pagesText.value = pages.value.toString()

        // This runs after the new parts are published, so the length is fitted to the copies.
        stretchLabelLength()
    }

    /**
     * Resets each text part whose font is not installed to "Default", and calls setFont("Default")
     * once per such part.
     */
    private fun setDefaultFont() {
        labelPartsArray.value.forEach {parts ->
            if (parts is TextLabelParts) {
                if (!ApplicationData.fontNames.contains(parts.fontName.value)) {
                    parts.fontName.value = "Default"
                    this.setFont("Default")
                }
            }
        }
    }

    /**
     * Cable tape takes its margins from the first supported cable entry whose kind matches and
     * whose width matches when compared as whole millimetres. Every other case splits tapeMarginMM
     * evenly, so a margin converting to 40 px gives 20 px top and 20 px bottom. Negative values
     * are clamped to 0.
     */
    private fun setLabelVerticalMargin() {
        var isUsedDefaultMargin = true
        if (printTapeKind.value == TapeKind.cable) {
            supportedCableTapeData().filter { value ->
                value.kind == printTapeKind.value && value.tapeWidthMM.toInt() == printTapeWidth.value.toInt()
            }.let { filterData ->
                if (filterData.isNotEmpty()) {
                    labelTopMargin.value = max(DimensionConverter.toPx(filterData[0].topMarginMM, context).toFloat(), 0f)
                    labelBottomMargin.value = max(DimensionConverter.toPx(filterData[0].bottomMarginMM, context).toFloat(), 0f)
                    isUsedDefaultMargin = false
                }
            }
        }
        if (isUsedDefaultMargin) {
            max(DimensionConverter.toPx(tapeMarginMM(), context).toFloat(), 0f).let {
                labelTopMargin.value = it / 2
                labelBottomMargin.value = it / 2
            }
        }
    }

    /**
     * The margin is the tape width minus the printable height, both in mm. A 12 mm tape with 9 mm
     * printable gives 3 mm. A zero printable area returns 0, so the margin never becomes the whole
     * tape width.
     */
    private fun tapeMarginMM(): Double {
        val printableAreaMM = UnitUtil.pixelToMM(printableArea(), printResolution.value)
        AppLogger.debug("printableAreaMM=$printableAreaMM")
        if (printableAreaMM == 0.0) return printableAreaMM
        return ApplicationData.tapeLabel.labelEntity.tapeWidth - printableAreaMM
    }

    /**
     * Column data must be restored before remakeLabelPartsArray, since import parts read
     * columnData for their page count. Focus is derived only after the copies exist.
     */
    private fun undoRedoAfterAction() {
        setColumnData(ApplicationData.undoRedo.undoable.columnData, true)
        this.remakeLabelPartsArray()
        ApplicationData.undoRedo.undoable.dateFormat?.let {
            // The date format is written to preferences only when the snapshot carries one, and a
            // null leaves the stored value untouched.
            val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString("DateFormat", it)
                apply()
            }
        }
        this.multiRotation.value = ApplicationData.undoRedo.undoable.multiRotation

        // The page index is set with undo false.
        setNowPageIndex(ApplicationData.undoRedo.undoable.nowPageIndex, false)

        // set Focus
        this.undoRedoFocus()

        this.updateNextAddPosition()
        this.canUndo.value = ApplicationData.undoRedo.canUndo()
        this.canRedo.value = ApplicationData.undoRedo.canRedo()
    }

    /**
     * isFocusParts is derived from the copied parts' own focus flags, so it must run after
     * remakeLabelPartsArray.
     */
    private fun undoRedoFocus() {
        val focusedParts = this.labelPartsArray.value.filter { it.isFocus.value }
        this.isFocusParts.value = focusedParts.isNotEmpty()
        this.isMultiFocusMode.value = ApplicationData.undoRedo.undoable.isMultiFocusMode
    }

    /**
     * The symbol path uses the picked image unchanged. The other path crops, trims and thresholds
     * it first, and returns without adding a part if there is no image, the crop fails or trimming
     * yields null.
     */
    fun addImageLabelParts(isSymbol: Boolean) {

        if (isSymbol) {

            this.trimmedImage = this.pickedImage.value
            this.addLabelParts(LabelPartsType.Image(true))

        } else {

            val image = pickedImage.value ?: return

            // resize maps the trim rectangle from the on-screen preview size to the bitmap's pixel
            // size. The width and height are kept to at least 1 px, because createBitmap cannot
            // take a zero size.
            this.galdeRioRect.value.resize(
                Size(
                    image.width,
                    image.height
                ), galdeRioShowSize.value
            ).let { rect ->
                val dstBmp = Bitmap.createBitmap(
                    image,
                    rect.topLeft.x.toInt(),
                    rect.topLeft.y.toInt(),
                    rect.width.toInt().coerceAtLeast(1),
                    rect.height.toInt().coerceAtLeast(1),
                    null,
                    true
                ) ?: return

                val trimmed = trimImage(dstBmp)
                this.trimmedImage = trimmed
                // trimmedImage is already set to null before this return, so a failed trim leaves
                // no earlier image behind.
                if (trimmed == null) return

                trimViewAreaImage(trimmed).let {
                    // threshold derived from the image's ARGB_8888 pixel bytes
                    val width = it.width
                    val height = it.height
                    val argbImage = it.copy(Bitmap.Config.ARGB_8888, true)
                    // ARGB_8888 stores 4 bytes per pixel. byteCount sizes the buffer to the whole
                    // image, and 4 is passed to the calculator as the bytes per pixel.
                    val buffer = ByteBuffer.allocate(argbImage.byteCount)
                    argbImage.copyPixelsToBuffer(buffer)
                    val imageByteArray = buffer.array()
                    this.threshold = medianLuminance(imageByteArray, width, height, 4)
                    // pickedImage is replaced by the binarized image, so a later call starts from
                    // this result and not from the original.
                    this.pickedImage.value = DitherMethod.threshold.getThresholdImage(it, this.threshold)
                }
            }
            this.addLabelParts(LabelPartsType.Image(isSymbol))

        }
    }

    override fun completionUrl(tapeLabel: TapeLabel) {
        ApplicationData.completionUrlRefreshed(tapeLabel)
    }

    /**
     * Returns the stored "Font" value, or null when the key is absent. If the key maps to a null
     * string, the default "" is returned.
     */
    fun font(): String? {
        val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
        with(sharedPref.edit()) {
            if (sharedPref.contains("Font")) {
                return sharedPref.getString("Font", "")
            }
            return null
        }
    }

    /**
     * For 1D types this is the digitsNumber of the last matching table entry, or 0 when no entry
     * matches. 2D types compute their limit from the entered value and the Data Matrix shape.
     */
    fun getBarcodeDigitsNumber(type: BarcodeType, value: String, model: DatamatrixShape?): Int {

        return if (type.isBarcode1d) {
            var digit = 0
            this.barcodeDataArray.map {
                if (it.typeName.barcodeType == type) {
                    digit = it.digitsNumber
                }
            }
            digit
        } else {
            type.getBarcode2dMaxValue(value, model)
        }
    }

    fun getBarcodeInputMaxValue(type: BarcodeType, isCheckDigit: Boolean?, value: String, model: DatamatrixShape?): Int {

        return if (type.isBarcode1d) {
            var maxValue = 0
            this.barcodeDataArray.map {
                if (it.typeName.barcodeType == type) {
                    // A null isCheckDigit counts as true, so the check-digit maximum is used
                    // unless it is explicitly false.
                    maxValue = if (isCheckDigit != false) it.maxNumberCheckDigit else it.maxNumber
                }
            }
            maxValue
        } else {
            type.getBarcode2dMaxValue(value, model)
        }
    }

    /**
     * Returns false when no table entry matches the type.
     */
    fun getCheckDigit(type: BarcodeType): Boolean {
        var possible = false
        this.barcodeDataArray.map {
            if (it.typeName.barcodeType == type) {
                possible = it.checkDigit
            }
        }
        return possible
    }

    fun getDefaultLabelName(): String {
        return DocumentManager.buildFileName(context)
    }

    /**
     * Returns the label names of saved files, in the order listSavedFiles gives them.
     */
    fun getSavedLabelNameList(): List<String> {

        val mainList: MutableList<String> = mutableListOf()
        this.labelEditUseCase.documentManager.let { labelDataStore ->
            labelDataStore.context.let {
                val filesList = DocumentManager.listSavedFiles(it, DocumentManager.SaveType.File)

                filesList.map {
                    mainList.add(it.labelName)
                }
            }
        }
        return mainList
    }

    /**
     * The localized standard category always comes first, followed by one title per special frame.
     * A frame with no ext tab name adds an empty string, and a null frame list leaves only the
     * standard entry.
     */
    fun getSpecialFramesTitle(): List<String> {

        val mainList = mutableListOf<String>()
        mainList.add(TextUtils2.getLocalizedString("frame_category_standard", context))

        var strFrame = ""
        this.getSpecialFrames()?.map {
            strFrame = it.attribute?.extTabName ?: ""
            mainList.add(strFrame)
        }

        return mainList.toList()
    }

    /**
     * This does nothing unless the label edit view is showing. Otherwise it reloads tape length,
     * width and kind, then recomputes pixel sizes, margins and dpi, and finally shifts and refits
     * the parts when the label length is automatic.
     */
    override fun labelSetting(isPrinterConnect: Boolean) {

        if (!(navigationLink.value as NavigationLinks).isLabelEditView) {
            return
        }

        // screen size
        var translationX = getHorizontalMarginValueMM().value.toDouble() -
            ScreenUtil.getScreenWidth(context) / ScreenUtil.getScreenDpi(context) * 25.4f /
            ScreenUtil.getScreenWidthDp(context) * horizontalLabelMargin.value

        // get initialize print tape length
        with(context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)) {
            // A missing or unparseable "Unit" preference falls back to the locale unit, and then to
            // DefaultUnitResolver.
            val unit =
                if (!this.contains("Unit")) {
                    SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit()!!
                } else {
                    SupportedUnit.fromRawValue(
                        this.getString("Unit", "")!!
                    ) ?: SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit()!!
                }
            // For mm the tape length is rounded to a whole number. For inch it is kept as stored.
            // Any other unit leaves printTapeLength unchanged.
            when (unit) {
                SupportedUnit.mm -> {
                    printTapeLength.value = round(ApplicationData.tapeLabel.labelEntity.tapeLength)
                }

                SupportedUnit.inch -> {
                    printTapeLength.value = ApplicationData.tapeLabel.labelEntity.tapeLength
                }

                else -> {}
            }
        }

        // get initialize print tape width
        updateTapeWidthToPrinterKindOfTape(
            ApplicationData.tapeLabel.labelEntity.tapeKind,
            ApplicationData.tapeLabel.labelEntity.tapeWidth
        ).let {
            // The width adjusted by updateTapeWidthToPrinterKindOfTape is written back to both the
            // view state and the tape entity.
            this.printTapeWidth.value = it.width.toInt()
            ApplicationData.tapeLabel.labelEntity.tapeWidth = it.width

            // When there is no setting
            if (!this.isLabelLoaded.value) {
                val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
                with(sharedPref.edit()) {
                    val tapeWidthEnum = LWPrintTapeWidthEnum.fromMM(it.width)
                    val rawValue = if (tapeWidthEnum == null) {
                        0
                    } else {
                        if (tapeWidthEnum == LWPrintTapeWidthEnum.None) {
                            throw Exception("TapeWidthNone")
                        }
                        tapeWidthEnum.rawValue
                    }
                    putInt("PrinterTapeWidth", rawValue)
                    apply()
                }

                val sharedPref2 = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
                with(sharedPref2.edit()) {
                    putString("PrinterTapeKind", it.kind.name)
                    apply()
                }
            }

            this.printTapeKind.value = it.kind
            ApplicationData.tapeLabel.labelEntity.tapeKind = it.kind
        }

        // The label's pixel length and width are derived from the tape length and width just set
        // above.
        labelLength.value = DimensionConverter.toPx(printTapeLength.value.toDouble(), context).toFloat()
        labelWidth.value = DimensionConverter.toPx(printTapeWidth.value.toInt(), context).toFloat()
        setPrintResolution()
        setLabelVerticalMargin()
        horizontalLabelMargin.value = DimensionConverter.toPx(getHorizontalMarginValueMM().value.toDouble(), context).toFloat()
        // This is label pixels per inch of tape width. A 180 px label on 12 mm tape (about 0.472
        // in) gives about 381.
        this.dpi.value = labelWidth.value.toDouble() / UnitUtil.MMToIn(ApplicationData.tapeLabel.labelEntity.tapeWidth)

        // set Label Length
        if (isSettingAutoLength().value && isShrinkLabelLength.value) {
            // correction position
            labelPartsArray.value.map {
                it.x.value = it.x.value + translationX.toFloat()
                it.correctionPos()
            }
            stretchLabelLength()
        }

        // auto shrink label scale update
        if (!isPrinterConnect) {
            // Zoom is recomputed only when this call is not for a printer connection.
            setZoomScale()
        }

    }

}
