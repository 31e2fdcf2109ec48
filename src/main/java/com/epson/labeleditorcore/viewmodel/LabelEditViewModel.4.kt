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
import imaging.ThresholdCalculator
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.round
import logging.AppLogger
import support.DimensionConverter
import app.text.TextUtils2
import units.DefaultUnitResolver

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

}
