/*
 * Holds one image element of a label: a data-URL source with a dither method and threshold, placed
 * by a block in millimetres. It can be built either from a document block property or from raw
 * millimetre coordinates. createImage stores the block's pixel rect for the given dpi in the
 * shared rect field, decodes the source and scales it to fit that rect's long side. It then
 * thresholds non-symbol images on request and hands the bitmap to effect for drawing onto the
 * canvas.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Canvas
import app.bitmap.scaleToFitLongSide
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.entity.json.DocumentV1
import kotlin.math.max
import kotlin.math.min
import app.text.TextUtils2

class ImageObject : ObjectBase, ValidationInterface {

    var source: String
    var dither: DitherMethod
    var threshold = 0
    var isSymbol = false
    var isEmpty = false
    var symbolName = ""

    // Clamps the threshold into the allowed range; returns false when it had to be corrected.
    override fun validation(): Boolean {
        val colorChannelRange = Constants.DefaultStyles.colorChannelRange

        var result = true

        if (threshold < colorChannelRange.start || threshold > colorChannelRange.endInclusive) {
            // Clamping goes through Float because the range bounds are compared as floats. A
            // threshold below start becomes start, and one above endInclusive becomes
            // endInclusive, truncated back to Int.
            threshold = min(max(colorChannelRange.start, threshold.toFloat()), colorChannelRange.endInclusive).toInt()
            result = false
        }

        return result
    }

    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        source: String, dither: DitherMethod, threshold: Int,
        isSymbol: Boolean
    ) : super(
        ObjectType.imageType,
        blockInfo
    ) {
        this.source = source
        this.dither = dither
        this.threshold = threshold
        this.isSymbol = isSymbol
        // Symbols built from a document get the literal marker "Exist" as their name; non-symbols
        // get an empty name.
        this.symbolName = if (isSymbol) "Exist" else ""
    }

    constructor(
        source: String, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double,
        dither: DitherMethod, threshold: Int,
        isSymbol: Boolean, symbolName: String
    ) :
            super(ObjectType.imageType, xMM, yMM, widthMM, heightMM) {
        this.source = source
        this.dither = dither
        this.threshold = threshold
        this.isSymbol = isSymbol
        this.symbolName = symbolName
    }

    fun createImage(canvas: Canvas, dpi: Double, isThreshold: Boolean) {
        rect = rectPixel(dpi)

        var image = TextUtils2.decodeBase64Bitmap(source)

        val w = rect.right - rect.left
        val h = rect.bottom - rect.top

        if (image != null) {
            image = image.scaleToFitLongSide(Size(w, h))
        }

        // If the source fails to decode, nothing is drawn, but rect has already been updated for
        // this dpi.
        image ?: return

        // Symbol images are always drawn without thresholding, and so is every image when
        // isThreshold is false.
        if (!isSymbol && isThreshold) {
            image = dither.getThresholdImage(image, threshold)
        }

        effect(image, w.toInt(), h.toInt(), canvas)
    }
}
