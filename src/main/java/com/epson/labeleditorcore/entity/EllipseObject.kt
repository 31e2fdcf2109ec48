/*
 * Models an ellipse figure with stroke and fill settings, draws it and reports how far right it
 * reaches within a vertical band. createImage converts the block to pixels and renders fill, then
 * outline, into an offscreen bitmap padded by half the stroke width. It then hands that bitmap and
 * its placement rect to effect. getMaxX works in millimetres and widens the block by the line
 * width before rotating it.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import app.text.offsetOf as packFloats
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1

class EllipseObject : ObjectBase, ValidationInterface {

    var lineOption = LineOption()
    var fillOption = FillOption()
    var isCircle = false

    constructor(
        lineOption: LineOption,
        fillOption: FillOption,
        xMM: Double, yMM: Double,
        widthMM: Double, heightMM: Double
    ) : super(
            ObjectType.figureType,
            xMM,
            yMM,
            widthMM,
            heightMM
    ) {
        this.lineOption = lineOption
        this.fillOption = fillOption
    }

    /**
     * Builds the options from the document's stored line and fill styles; isCircle keeps its false
     * default.
     */
    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        lineStyle: DocumentV1.Drawable.FigureParts.LineStyle,
        fillStyle: DocumentV1.Drawable.FigureParts.FillStyle
    ) :
            super(
                    ObjectType.figureType,
                    blockInfo
            ) {
        lineOption = LineOption(lineStyle)
        fillOption = FillOption(fillStyle)
    }

    /**
     * 楕円を描写する
     */
    private fun drawEllipse(rect: Rect, canvas: Canvas, paint: Paint) {
        canvas.drawOval(rect.toRectF(), paint)
    }

    fun createImage(canvas: Canvas, dpi: Double) {
        // Overwrites the stored rect with pixel coordinates at this dpi, so rect reflects the last
        // render.
        this.rect = this.rectPixel(dpi)
        val strokeWidth = UnitUtil.MMToPixel(lineOption.width, dpi).toFloat()
        // The stroke is centred on the ellipse edge, so half of it falls outside; for example, a
        // 100 x 50 px rect with a 4 px stroke gets a 104 x 54 px work bitmap.
        val workRect = Rect(
                this.rect.left - strokeWidth / 2.0f,
                this.rect.top - strokeWidth / 2.0f,
                this.rect.right + strokeWidth / 2.0f,
                this.rect.bottom + strokeWidth / 2.0f
        )
        val work = Bitmap.createBitmap(
            workRect.width.toInt(),
            workRect.height.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val workCanvas = Canvas(work)

        val fillPaint = fillOption.mode.getPaint()
        val strokePaint = lineOption.mode.getPaint(strokeWidth)
        // Inside the work bitmap the ellipse keeps its own size, shifted by half the stroke from
        // the corner.
        val workRect2 = Rect(offset = packFloats(strokeWidth / 2, strokeWidth / 2), size = this.rect.size)
        // Fill is drawn before the stroke so the outline sits on top.
        drawEllipse(workRect2, workCanvas, fillPaint)
        drawEllipse(workRect2, workCanvas, strokePaint)

        effect(work, workRect, canvas)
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
        // 最大指定時(曲がりなし)からlineOption.width/2の余裕が必要
        val rect = Rect(
            offset = packFloats((this.blockInfo.positionX - lineOption.width / 2).toFloat(), (this.blockInfo.positionY - lineOption.width / 2).toFloat()),
            size = Size(
                (blockInfo.width + lineOption.width).toFloat(),
                (blockInfo.height + lineOption.width).toFloat()
            )
        )
        val rect2 = rect.rotateRect(-blockInfo.rotation)
        // The rotated bounds must overlap the open interval between minY and maxY; otherwise the
        // result is 0.
        if (rect2.maxY > minY && rect2.minY < maxY)
            return rect2.maxX - horizontalMargin
        return 0.0
    }

    override fun validation(): Boolean {
        // and does not short-circuit, so both validations always run.
        return lineOption.validation() and fillOption.validation()
    }
}
