/*
 * A straight line is held here as a figure object, drawn on a canvas and measured for horizontal
 * extent. createImage scales the block rect to pixels at the given dpi, shifts it by offset and
 * rebuilds the paint from lineOption. It then strokes one segment across the rect. getMaxX works
 * in block-property units and ignores dpi: it builds a band around the rotated segment and reports
 * that band's right edge for a vertical range. validation runs the clamping checks of both
 * options.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Canvas
import com.epson.labeleditorcore.common.util.CGVector
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.VectorUtil
import com.epson.labeleditorcore.entity.json.DocumentV1
import androidx.compose.ui.geometry.Offset
import app.text.offsetOf as packOffset

/**
 * Object for line
 */
class LineObject : ObjectBase, ValidationInterface {

    /**
     * Width is in millimetres and is converted to pixels only when drawing.
     */
    var lineOption: LineOption = LineOption()
    /**
     * The fill setting is only validated here, and no drawing path reads it.
     */
    var fillOption: FillOption = FillOption()

    constructor(lineOption: LineOption, points: Array<Position>) : super(
        ObjectType.figureType,
        points
    ) {
        this.lineOption = lineOption
    }

    /**
     * Constructor from document
     */
    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        lineStyle: DocumentV1.Drawable.FigureParts.LineStyle
    ) : super(ObjectType.figureType, blockInfo) {
        // the created instance is not used
        ObjectBase(ObjectType.figureType, blockInfo)
        lineOption = LineOption(lineStyle)
    }

    /**
     * Constructor
     */
    constructor(lineStyle: DocumentV1.Drawable.FigureParts.LineStyle, points: Array<Position>) : super(ObjectType.figureType, points) {
        lineOption = LineOption(lineStyle)
    }

    /**
     * Draw line
     */
    private fun drawLine(canvas: Canvas) {
        // drawLines reads the array in groups of four as x0, y0, x1, y1. The segment therefore
        // runs from the rect's top-left to its bottom-right, and a horizontal line needs a rect of
        // zero height.
        val points = floatArrayOf()
            .plus(rect.left).plus(rect.top).plus(rect.right).plus(rect.bottom)
        canvas.drawLines(points, paint)
    }

    /**
     * create line image
     */
    fun createImage(canvas: Canvas, dpi: Double, offset: Offset = Offset.Zero) {

        // reset the rectangle to fit the scale
        rect = rectPixelAdjust(dpi)
        // The offset is added after the pixel conversion, so it is in pixels.
        rect = Rect(rect.topLeft.plus(offset), rect.size)

        // adjusting the line width to fit the scale
        val lineWidthPx = (UnitUtil.MMToPixel(lineOption.width, dpi)).toFloat()
        // The paint is rebuilt on every call, so changes to lineOption show on the next draw.
        paint = lineOption.mode.getPaint(lineWidthPx)
        drawLine(canvas)
    }

    override fun getMaxX(page: Int, columnData: ColumnData?,
                         dpi: Double, minY: Double, maxY: Double, horizontalMargin: Double, context: Context): Double {
        var lineWidth = lineOption.width.toFloat()

        var start = CGVector(
            blockInfo.positionX.toFloat(),
            blockInfo.positionY.toFloat()
        )
        var end = CGVector(
            (blockInfo.positionX + blockInfo.width).toFloat(),
            (blockInfo.positionY + blockInfo.height).toFloat()
        )
        var center = CGVector(
            start.dx + (end.dx - start.dx) / 2.0f,
            start.dy + (end.dy - start.dy) / 2.0f
        )
        var diff = CGVector(
            end.dx - start.dx,
            end.dy - start.dy
        )
        // The band's length is the segment length. For example, a 30 × 40 block gives 50.
        var width = VectorUtil.length(diff)
        // The band's thickness is at least 5, so a hair-thin line still occupies some vertical
        // space. A width of 1 gives 5, and a width of 8 stays 8.
        var height = if (lineWidth.toDouble() < 5.0)
            5.0f else lineWidth

        var bound = Rect(
            packOffset(
                center.dx - width / 2.0f,
                center.dy - height / 2.0f),
            Size(
                width,
                height
            )
        )

        // rotation
        bound = bound.rotateRect(
            rotation = (-blockInfo.rotation)
        )

        // only a line overlapping the vertical range counts
        if (bound.maxY > minY && bound.minY < maxY) {
            // The comparisons are strict, so a band that only touches minY or maxY returns 0.
            return bound.maxX - horizontalMargin
        }
        return 0.0
    }

    /**
     * Validate the data.
     */
    override fun validation(): Boolean {
        // Both validations always run, with no short-circuit, because each clamps its own values
        // in place.
        var bRet = lineOption.validation()
        if (!fillOption.validation()) {
            bRet = false
        }
        return bRet
    }
}
