/*
 * Draws a merge field whose content comes, page by page, from one column of tabular ColumnData, as
 * text, a 1D barcode or a 2D code. createImage picks the row for the page, reads the 1-based
 * column and dispatches on dataAttr. Text goes to the inherited text renderer with textOption
 * after dpi is set. Barcodes are produced by generator lambdas that the caller must assign
 * beforehand. The generated bitmap passes through the image field, is scaled to the pixel rect,
 * drawn by effect, and then cleared. isNeedBinarization and getMaxX read the row and column the
 * same way, so row selection must stay consistent across all three.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import app.bitmap.resizeBitmap
import app.bitmap.scaleToSize
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.lwprint.sdk.LWPrintBarcode
import com.epson.lwprint.sdk.LWPrintDataMatrix
import com.epson.lwprint.sdk.LWPrintQRCode
import app.text.containsEmoji
import app.text.offsetOf as pointOf
import app.text.truncateByGraphemes

class ImportObject : TextObjectBase, BinarizationInterface, ValidationInterface {

    var dataAttr: DataAttr
    var column: Int

    var barcodeType: BarcodeType? = null
    var textOption: TextOption? = null
    var barcode1dInfo: Barcode1dInfo? = null
    var barcode2dInfo: Barcode2dInfo? = null

    var image: Bitmap? = null

    var makeBarcode1D: ((String, LWPrintBarcode.Type, Boolean, Boolean, Int, Int) -> Bitmap?)? = null
    var makeQRCode: ((String, Int, LWPrintQRCode.DataCorrectQuality) -> Bitmap?)? = null
    var makeDataMatrix: ((String, LWPrintDataMatrix.ShapeType, LWPrintDataMatrix.PrefixType) -> Bitmap?)? = null

    constructor(dataAttr: DataAttr, column: Int, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double)
            : super(ObjectType.importType, xMM, yMM, widthMM, heightMM) {
        this.dataAttr = dataAttr
        this.column = column
    }

    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        dataAttr: DataAttr, barcodeType: BarcodeType, column: Int,
        textOption: DocumentV1.Drawable.TextParts.TextProperty,
        barcode1dOption: DocumentV1.Drawable.BarcodeParts.Barcode1dOption,
        barcode2dOption: DocumentV1.Drawable.BarcodeParts.Barcode2dOption
    ) : super(ObjectType.importType, blockInfo) {
        this.dataAttr = dataAttr
        this.barcodeType = barcodeType
        this.column = column

        this.textOption = TextOption(textOption)
        this.barcode1dInfo = Barcode1dInfo(barcode1dOption)
        this.barcode2dInfo = Barcode2dInfo(barcode2dOption)
    }

    private fun createBarcodeImage(canvas: Canvas, dpi: Double, value: String) {
        // Block size in pixels at the requested dpi; the data matrix is resized to it and the 1D
        // barcode height is derived from it.
        val height = UnitUtil.MMToPixel(blockInfo.height, dpi).toFloat()
        val width = UnitUtil.MMToPixel(blockInfo.width, dpi).toFloat()
        val attr = dataAttr
        val info1d = barcode1dInfo
        val info2d = barcode2dInfo
        val makeBarcode = makeBarcode1D
        val type = barcodeType
        // Every attribute other than barcode1 takes the 2D path, though createImage only calls
        // this method for barcode1 and barcode2.
        if (attr != DataAttr.barcode1) {
            info2d?.apply {
                // QR code takes precedence; the data matrix is only built when no QR maker is set
                makeQRCode?.apply {
                    // The QR bitmap is always generated at a fixed 50 mm at 300 dpi, independent
                    // of the dpi argument, and is scaled to the block rect later. qrEcc must be
                    // non-null or this throws.
                    val size = UnitUtil.MMToPixel(50.0, 300.0 /* 固定300 */).toInt()
                    image = invoke(value, size, info2d.qrEcc!!.errorCorrectionLevel)
                } ?: run {
                    val make = makeDataMatrix
                    // A data matrix is built only when both barcodeType and makeDataMatrix are
                    // set; otherwise image is left unchanged.
                    type?.run {
                        if (make != null) {
                            // Only a value that getRestrictionValue returns unchanged is encoded;
                            // any other value clears image, so nothing is drawn for this page.
                            if (value == getRestrictionValue(value, info2d.dmShape)) {
                                make(
                                    value,
                                    info2d.dmShape!!.datamatrixShape, info2d.dmMacro!!.datamatrixMacro
                                )?.let {
                                    image = it.resizeBitmap(Size(width, height), false)
                                }
                            } else {
                                image = null
                            }
                        }
                    }
                }
            }
        } else {
            // A 1D barcode needs the option info, a generator, a type and a non-empty value; if
            // any is missing, image keeps its value, which is normally null after the previous
            // draw.
            if (info1d != null && makeBarcode != null && type != null && value.isNotEmpty()) {
                // The generator is asked for twice the block's pixel height, and the dpi is
                // truncated to Int.
                image = makeBarcode(
                    getBarcodeValueForMake(value, type, info1d),
                    type.getFormat()!!,
                    info1d.hasText,
                    info1d.checkDigit,
                    (height * 2).toInt(), dpi.toInt()
                )
            }
        }

        rect = rectPixel(dpi)

        val imageWidth = rect.right - rect.left
        val imageHeight = rect.bottom - rect.top

        // The local shadows the field; a missing or unscalable bitmap ends drawing without
        // touching the canvas.
        val image = image?.scaleToSize(Size(imageWidth, imageHeight)) ?: return
        effect(image, imageWidth.toInt(), imageHeight.toInt(), canvas)
        // Clearing the field keeps a later page from redrawing this page's barcode when its own
        // generation produces nothing.
        this.image = null
    }

    private fun createTextImage(
        context: Context,
        canvas: Canvas,
        dpi: Double,
        value: String
    ) {
        // dpi is written into the object before the shared text renderer runs. textOption is set
        // only by the document constructor, so the other constructor makes this throw.
        createTextImage(context, canvas, value, textOption!!.also { this.dpi = dpi })
    }

    fun getBarcodeValueForMake(value: String, type: BarcodeType, barcode1dInfo: Barcode1dInfo): String =
        if (type == BarcodeType.nw7) {
            // NW7 values are wrapped in their start and stop codes, e.g. start "A", value "123",
            // stop "B" gives "A123B"; other types pass through as is.
            barcode1dInfo.nw7StartCode + value + barcode1dInfo.nw7StopCode
        } else {
            value
        }

    fun createImage(
        context: Context,
        canvas: Canvas,
        dpi: Double,
        page: Int,
        columnData: ColumnData
    ) {
        // With a leading header row, every page shifts down one row, so page 0 reads rows[1];
        // otherwise page 0 reads rows[0].
        val data = if (columnData.leadHeader) columnData.rows[page + 1] else columnData.rows[page]
        // column is 1-based, so column 3 reads data[2]; validation keeps it at 1 or more.
        val value = data[column - 1]
        when (dataAttr) {
            DataAttr.text -> {
                // Text is cut to 500 graphemes here and in the measuring methods below, so drawing
                // and measuring see the same string.
                createTextImage(context, canvas, dpi, value.truncateByGraphemes(500))
            }
            DataAttr.barcode2, DataAttr.barcode1 -> {
                createBarcodeImage(canvas, dpi, value)
            }
            else -> {}
        }
    }

    /**
     * The per-page overload below gives the real answer; this one always reports false.
     */
    override fun isNeedBinarization(): Boolean = false

    fun isNeedBinarization(page: Int, columnData: ColumnData): Boolean {
        return when (dataAttr) {
            DataAttr.text -> {
                val data = if (columnData.leadHeader) columnData.rows[page + 1] else columnData.rows[page]
                val value = data[column - 1].truncateByGraphemes(500)
                // Only text fields can need binarization, and only when their truncated value
                // contains an emoji.
                value.containsEmoji()
            }
            else -> {
                false
            }
        }
    }

    override fun getMaxX(
        page: Int,
        columnData: ColumnData?,
        dpi: Double,
        minY: Double,
        maxY: Double,
        horizontalMargin: Double,
        context: Context
    ): Double {
        // columnData must be non-null here even though the parameter allows null.
        val data = if (columnData!!.leadHeader) columnData.rows[page + 1] else columnData.rows[page]
        val value = data[column - 1]
        when (dataAttr) {
            DataAttr.text -> {
                // The text is measured with the same truncation and dpi used for drawing, then
                // placed within the block rect in pixels.
                val textProperty = getViewTextBlockProperty(context, value.truncateByGraphemes(500), textOption!!.also { this.dpi = dpi})
                val rect = getPageBlockRect(rectPixel(dpi), textProperty.textBlockSize ,dpi)
                // The pixel rect is converted back to millimetres and rotated by the negative
                // block rotation before it is compared with the band.
                val rect2 = Rect(
                    pointOf(
                        UnitUtil.pixelToMM(rect.left, dpi).toFloat(),
                        UnitUtil.pixelToMM(rect.top, dpi).toFloat()
                    ),
                    Size(
                        UnitUtil.pixelToMM(rect.width, dpi).toFloat(),
                        UnitUtil.pixelToMM(rect.height, dpi).toFloat()
                    )
                ).rotateRect(-blockInfo.rotation)
                // The rect counts only if it overlaps the open vertical band between minY and
                // maxY. In that case its right edge minus the margin is returned; otherwise the
                // result is 0.
                if (rect2.maxY > minY && rect2.minY < maxY) {
                    return rect2.maxX - horizontalMargin
                }
                return 0.0
            }
            DataAttr.barcode1 -> {
                // Barcodes use the block-based extent from the base class rather than measuring
                // content.
                return super.getMaxX(page, columnData, dpi, minY, maxY, horizontalMargin, context)
            }
            DataAttr.barcode2 -> {
                return super.getMaxX(page, columnData, dpi, minY, maxY, horizontalMargin, context)
            }
            else -> {
                return 0.0
            }
        }
    }

    override fun validation(): Boolean {
        var result = true
        // A non-positive column is reset to the first column, and false is returned to report the
        // correction.
        if (column <= 0) {
            column = 1
            result = false
        }
        return result
    }
}
