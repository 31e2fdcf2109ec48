/*
 * Holds a PDF page image placed on a label: one data-URL string per page, a dither method and a
 * binarization threshold. validation pulls the threshold back into the allowed style range and
 * reports whether it had to. createImage decodes the chosen page, sizes it with
 * getLimitedImageSize, stores the pixel rectangle in rect and draws it through effect. getMaxX
 * uses the same limited size, so the width it reports for layout matches the width that gets
 * drawn.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import app.bitmap.scaleToFitLongSide
import app.text.TextUtils2
import app.text.offsetOf as pointOf
import logging.AppLogger
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1

class PdfObject : ObjectBase, ValidationInterface {

    // region ======== public ========

    var source: List<String>
    var dither: DitherMethod
    var threshold: Int = 0

    /**
     * Returns false only when the threshold was out of range. In that case the threshold is
     * replaced by the nearer bound, so a second call returns true.
     */
    override fun validation(): Boolean {
        var isValidate = true

        // clamp the threshold into the allowed range
        Constants.DefaultStyles.imageThresholdRange.apply {
            val lowerBound = this.start.toFloat()
            val upperBound = this.endInclusive.toFloat()
            if (threshold < lowerBound || threshold > upperBound) {
                // The value is clamped to the lower bound first and then to the upper bound. Both
                // bounds come from an Int range, so converting back to Int loses nothing.
                threshold = minOf(maxOf(lowerBound, threshold.toFloat()), upperBound).toInt()
                isValidate = false
            }
        }

        return isValidate
    }

    // endregion

    // region ======== Constructor ========

    constructor(
            blockInfo: DocumentV1.Drawable.BlockProperty,
            source: List<String>,
            dither: DitherMethod,
            threshold: Int
    ) : super(ObjectType.pdfType, blockInfo) {
        this.source = source
        this.dither = dither
        this.threshold = threshold
    }

    constructor(source: List<String>, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double, dither: DitherMethod, threshold: Int) : super(ObjectType.pdfType, xMM, yMM, widthMM, heightMM) {
        this.source = source
        this.dither = dither
        this.threshold = threshold
    }

    // endregion

    // region ======== Create Image ========

    fun createImage(canvas: Canvas, dpi: Double, page: Int, isThreshold: Boolean) {
        // resize if over pdf max size
        val bitmap = TextUtils2.decodeBase64Bitmap(source[page]) ?: return

        // The image origin is the block's first point, converted from millimetres to pixels at the
        // requested dpi.
        val modelX = UnitUtil.MMToPixel(blockInfo.points[0].x, dpi)
        val modelY = UnitUtil.MMToPixel(blockInfo.points[0].y, dpi)

        // The size comes from the block's height and the bitmap's aspect ratio, not from the
        // block's stored width.
        val limitedSize = getLimitedImageSize(bitmap)

        val width = UnitUtil.MMToPixel(limitedSize.width.toDouble(), dpi)
        val height = UnitUtil.MMToPixel(limitedSize.height.toDouble(), dpi)

        // Side effect: rect is overwritten on every call with the drawn pixel rectangle.
        rect = Rect(pointOf(modelX.toFloat(), modelY.toFloat()), Size(width.toFloat(), height.toFloat()))

        // If scaling fails, nothing is drawn. A page that can't be decoded is likewise skipped
        // silently above.
        var bMap: Bitmap = bitmap.scaleToFitLongSide(rect.size) ?: return
        AppLogger.debug("isThreshold:" + isThreshold)
        if (isThreshold) {
            bMap = dither.getThresholdImage(bMap, threshold)
        }
        effect(bMap, bMap.width, bMap.height, canvas)
    }

    fun getLimitedImageSize(image: Bitmap): Size {
        val imageRatio = image.width.toFloat() / image.height.toFloat()
        // keep the width between the minimum and maximum lengths while preserving the aspect ratio
        val maxLengthWidth = minOf(minOf(1000.0f / imageRatio, 100.0f) * imageRatio, 1000.0f)
        val minLengthWidth = maxOf(maxOf(1.8f / imageRatio, 1.8f) * imageRatio, 1.8f)
        val expectHeight: Float = blockInfo.points[1].y.toFloat() - blockInfo.points[0].y.toFloat()
        // Continuing the ratio-2 example, a block height of 10 gives max(min(20, 200), 3.6) = 20
        // wide and 10 high. A zero or negative height is raised to the minimum width.
        val newWidth: Float = maxOf(minOf(expectHeight * imageRatio, maxLengthWidth), minLengthWidth)
        val newHeight = newWidth / imageRatio

        return Size(newWidth, newHeight)
    }


    // endregion

    // region ======== Block2Data ========
    override fun getMaxX(page: Int, columnData: ColumnData?, dpi: Double, minY: Double, maxY: Double, horizontalMargin: Double, context: Context): Double {
        val rectangle = Rect(pointOf(blockInfo.positionX.toFloat(), blockInfo.positionY.toFloat()), Size(blockInfo.width.toFloat(), blockInfo.height.toFloat()))
        val rotatedRect = rectangle.rotateRect(-blockInfo.rotation)

        val bitmap = TextUtils2.decodeBase64Bitmap(source[page])
        // Returns 0 when the page doesn't decode. It also returns 0 when the rotated block does
        // not overlap the open band between minY and maxY.
        if (bitmap == null || !(rotatedRect.maxY > minY && rotatedRect.minY < maxY)) {
            return 0.0
        }

        // The rectangle is rebuilt from the limited image size and rotated the same way as the
        // block. Its right edge, less the margin, is the result.
        val imageRect = Rect(pointOf(blockInfo.positionX.toFloat(), blockInfo.positionY.toFloat()), getLimitedImageSize(bitmap))
        val rotatedImageRect = imageRect.rotateRect(-blockInfo.rotation)
        return rotatedImageRect.maxX - horizontalMargin
    }

    // endregion
}
