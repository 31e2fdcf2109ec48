/*
 * Holds a label barcode's type, text and 1D or 2D options, and renders it onto a canvas. The
 * bitmap generators are injected as function fields. createImage picks the 1D, QR or DataMatrix
 * generator, scales the bitmap to the block's pixel rect and hands it to effect. validation
 * rewrites the text in place using the type's rules and a length limit supplied by the caller, and
 * reports whether anything changed.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Bitmap
import android.graphics.Canvas

import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.lwprint.sdk.LWPrintBarcode
import com.epson.lwprint.sdk.LWPrintDataMatrix
import com.epson.lwprint.sdk.LWPrintQRCode

import app.text.TextUtils2

import app.bitmap.resizeBitmap
import app.bitmap.scaleToSize

//---------------------------------------------------------------------------------
/**
 * バーコードオブジェクトクラス
 */
class BarcodeObject : ObjectBase, ValidationInterface {
    var barcode1dInfo: Barcode1dInfo? = null
    var barcode2dInfo: Barcode2dInfo? = null
    var image: Bitmap? = null
    /**
     * Injected generators. createImage makes a new image only through the ones that are non-null,
     * so with none set the previous image is kept and drawn again.
     */
    var makeBarcode1D: ((String, LWPrintBarcode.Type, Boolean, Boolean, Int, Int) -> Bitmap?)? = null
    var makeQRCode: ((String, Int, LWPrintQRCode.DataCorrectQuality) -> Bitmap?)? = null
    var makeDataMatrix: ((String, LWPrintDataMatrix.ShapeType, LWPrintDataMatrix.PrefixType) -> Bitmap?)? = null

    /**
     * Set by both constructors. createImage and validation read it, and validation replaces it in
     * place when the text breaks the type's rules.
     */
    @get:JvmName("typeValue") @set:JvmName("typeValue")
    lateinit var type: BarcodeType
    @get:JvmName("textValue") @set:JvmName("textValue")
    lateinit var text: String

    //---------------------------------------------------------------------------------
    constructor(barcodeType: BarcodeType, text: String, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double) : super(ObjectType.barcodeType, xMM, yMM, widthMM, heightMM) {
        this.type = barcodeType
        this.text = text
    }

    //---------------------------------------------------------------------------------
    constructor(blockInfo: DocumentV1.Drawable.BlockProperty, barcodeType: BarcodeType, barcodeText: String, barcode1dOption: DocumentV1.Drawable.BarcodeParts.Barcode1dOption, barcode2dOption: DocumentV1.Drawable.BarcodeParts.Barcode2dOption) : super(ObjectType.barcodeType, blockInfo) {
        // This constructor always builds both option holders, so createImage takes the 1D path
        // whenever makeBarcode1D is set and the type is a 1D type.
        this.type = barcodeType
        this.text = barcodeText
        this.barcode1dInfo = Barcode1dInfo(barcode1dOption)
        this.barcode2dInfo = Barcode2dInfo(barcode2dOption)
    }

    //---------------------------------------------------------------------------------
    private fun getBarcodeValueForMake(barcode1dInfo: Barcode1dInfo): String {
        // For nw7 only, the text is wrapped in the configured start and stop codes, so start A,
        // text 123 and stop B give A123B. Other types pass the text through unchanged.
        var valueForMake = text
        if (type == BarcodeType.nw7) {
            valueForMake = barcode1dInfo.nw7StartCode + text + barcode1dInfo.nw7StopCode
        }
        return valueForMake
    }

    //---------------------------------------------------------------------------------
    fun createImage(canvas: Canvas, dpi: Double) {
        // Block size is converted from millimetres to pixels at the target dpi. Here width and
        // height only size the DataMatrix bitmap.
        val height = UnitUtil.MMToPixel(blockInfo.height, dpi).toFloat()
        val width = UnitUtil.MMToPixel(blockInfo.width, dpi).toFloat()
        if (barcode1dInfo != null && makeBarcode1D != null && type.isBarcode1d()) {
            val checkDigit = barcode1dInfo!!.checkDigit
            val hasText = barcode1dInfo!!.hasText
            // getFormat returns null for qrcode, datamatrix and ean128, so this path needs one of
            // the other 1D types.
            val format = type.getFormat()!!
            val textHint = hasText
            val checkDigitHint = checkDigit
            // The bar height passed is twice the block's pixel height, and dpi is cut to an
            // integer.
            image = makeBarcode1D!!(getBarcodeValueForMake(barcode1dInfo!!), format, textHint, checkDigitHint, (height * 2).toInt(), dpi.toInt())
        } else if (barcode2dInfo != null) {
            // qrMake records whether a QR generator was present before this branch ran. The check
            // below uses it to decide whether DataMatrix is tried at all.
            val qrMake:((String, Int, LWPrintQRCode.DataCorrectQuality)->Bitmap?)? = makeQRCode
            if (makeQRCode != null && type != BarcodeType.datamatrix) {
                val f = 50.0
                val stdPpi = 300.0
                // QR size is a fixed 50 mm converted at 300 ppi, whatever the block size or dpi,
                // and scaleToSize below fits it to the block. qrEcc must be non-null here.
                image = makeQRCode!!(text, UnitUtil.MMToPixel(f, stdPpi).toInt(), barcode2dInfo!!.qrEcc!!.errorCorrectionLevel)
            }

            // DataMatrix is drawn for a datamatrix type, or when no QR generator is set.
            if ((qrMake == null || type == BarcodeType.datamatrix) && makeDataMatrix != null) {
                val restrictionValue = type.getRestrictionValue(text, barcode2dInfo!!.dmShape)
                // If the DataMatrix rules would alter the text, it is not drawn, and image is
                // cleared.
                if (text != restrictionValue) {
                    image = null
                }
                else {
                    val dm = makeDataMatrix!!(text, barcode2dInfo!!.dmShape!!.datamatrixShape, barcode2dInfo!!.dmMacro!!.datamatrixMacro)
                    if (dm != null) {
                        // Fitted to the block's pixel size. A null generator result leaves the old
                        // image in place.
                        image = resizeBitmap(dm, Size(width, height), false)
                    }
                }
            }
        }

        // rect is refreshed even when no image ends up drawn.
        rect = rectPixel(dpi)

        val imageRectWidth = rect.right - rect.left
        val imageRectHeight = rect.bottom - rect.top
        // Final fit to the rect's size, which can differ from the block size computed above.
        val image2 = image?.let {
            scaleToSize(
                it, Size(imageRectWidth, imageRectHeight)
            )
        }
        if (image2 == null) {
            return
        }
        effect(image2, imageRectWidth.toInt(), imageRectHeight.toInt(), canvas)
    }

    fun getText(): String {
        return this.text
    }

    fun setText(text: String) {
        this.text = text
    }

    fun getType(): BarcodeType {
        return this.type
    }

    fun setType(type: BarcodeType) {
        this.type = type
    }

    /**
     * Always passes. The text checks are in the overload that takes a limit callback.
     */
    override fun validation(): Boolean {
        return true
    }

    //---------------------------------------------------------------------------------
    fun validation(checkValidation: (type: BarcodeType, checkDigit: Boolean?, text: String, shape: DatamatrixShape?) -> Int): Boolean {
        var result = true
        val maxValue: Int
        if (type.isBarcode1d()) {
            if (barcode1dInfo == null) {
                return result
            }
            val restriction = type.getRestrictionValue(text, null)
            if (text != restriction) {
                text = restriction
                result = false
            }
            // The limit is asked for after the restriction, so it sees the cleaned text. The
            // DataMatrix shape is passed only for 2D types.
            maxValue = checkValidation(type, barcode1dInfo!!.checkDigit, text, null)

            if (TextUtils2.graphemeCount(text) > maxValue) {
                text = TextUtils2.truncateByGraphemes(text, maxValue)
                result = false
            }
        } else {
            if (barcode2dInfo == null) {
                return result
            }

            val restriction = type.getRestrictionValue(text, barcode2dInfo!!.dmShape)
            if (text != restriction) {
                text = restriction
                result = false
            }
            maxValue = checkValidation(type, null, text, barcode2dInfo!!.dmShape)
            if (TextUtils2.graphemeCount(text) > maxValue) {
                text = TextUtils2.truncateByGraphemes(text, maxValue)
                result = false
            }
        }

        return result
    }
}
