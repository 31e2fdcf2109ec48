/*
 * Models a rectangle shape with a stroke option and a fill option, built either from millimetre
 * values or from document style records. createImage converts the block to pixels, paints the fill
 * and then the stroke into a bitmap padded by half the stroke width, and passes that bitmap to
 * effect for the target canvas. getMaxX and validation work on the same two options.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1

import app.text.offsetOf as packedOffset

class RectangleObject : ObjectBase, ValidationInterface {

    val COLOR = Constants.DefaultStyles.black.toArgb()
    val FILL_COLOR = Constants.DefaultStyles.black.toArgb()
    val WHITE_COLOR = Constants.DefaultStyles.white.toArgb()

    var lineOption: LineOption = LineOption()
    var fillOption: FillOption = FillOption()

    constructor(lineOption: LineOption, fillOption: FillOption, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double)
        : super(ObjectType.figureType, xMM, yMM, widthMM, heightMM) {
        this.lineOption = lineOption
        this.fillOption = fillOption
        // The created instance is not used
        ObjectBase(ObjectType.figureType, xMM, yMM, widthMM, heightMM)
    }

    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        lineStyle: DocumentV1.Drawable.FigureParts.LineStyle,
        fillStyle: DocumentV1.Drawable.FigureParts.FillStyle,
    ) : super(
        ObjectType.figureType,
        blockInfo
    ) {
        // The created instance is not used
        ObjectBase(ObjectType.figureType, blockInfo)
        this.lineOption = LineOption(lineStyle)
        this.fillOption = FillOption(fillStyle)
    }

    private fun drawRectangle(rect: Rect, canvas: Canvas, paint: Paint) {
        canvas.drawRect(rect.toRectF(), paint)
    }

    fun createImage(canvas: Canvas, dpi: Double) {
        rect = rectPixel(dpi)
        val lineWidth = UnitUtil.MMToPixel(lineOption.width, dpi).toFloat()

        // The stroke is centred on the rectangle's edge, so half of it falls outside the
        // rectangle; padding each side by half the width keeps it inside the bitmap. A 100 by 50
        // pixel rectangle with a 2 pixel line gives a 102 by 52 bitmap, with sizes truncated by
        // toInt.
        val halfLineWidth = lineWidth / 2.0f
        val rectWithMargin = Rect(
            rect.left - halfLineWidth,
            rect.top - halfLineWidth,
            rect.right + halfLineWidth,
            rect.bottom + halfLineWidth
        )

        val bufferedImage = Bitmap.createBitmap(
            rectWithMargin.width.toInt(),
            rectWithMargin.height.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val imageCanvas = Canvas(bufferedImage)
        val fillPaint = fillOption.mode.getPaint()
        val strokePaint = lineOption.mode.getPaint(lineWidth)

        // Offsetting by half the line width lines the rectangle up with the padding, at (1, 1) for
        // a 2 pixel line. The fill is drawn first so the stroke is painted over it.
        val rectLeft = lineWidth / 2
        val rectTop = lineWidth / 2
        val rectF = Rect(packedOffset(rectLeft, rectTop), rect.size)
        drawRectangle(rectF, imageCanvas, fillPaint)
        drawRectangle(rectF, imageCanvas, strokePaint)

        effect(bufferedImage, rectWithMargin, canvas)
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
        val rect = Rect(
            packedOffset(
                (blockInfo.positionX - (lineOption.width / 2)).toFloat(),
                (blockInfo.positionY - (lineOption.width / 2)).toFloat()
            ),
            Size(
                (lineOption.width + blockInfo.width).toFloat(),
                (lineOption.width + blockInfo.height).toFloat()
            )
        )
        val rotateRect = rect.rotateRect(-blockInfo.rotation)
        // Counts only bounds that overlap the open band between minY and maxY; otherwise 0.0 is
        // returned.
        if (rotateRect.maxY > minY && rotateRect.minY < maxY) {
            return rotateRect.maxX - horizontalMargin
        }
        return 0.0
    }

    override fun validation(): Boolean {
        // Calling lineOption.validation() before the && makes both checks run on every call, line
        // check first.
        val lineValid = lineOption.validation()
        return fillOption.validation() && lineValid
    }
}
