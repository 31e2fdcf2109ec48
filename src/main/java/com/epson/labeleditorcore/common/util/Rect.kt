/*
 * Immutable float rectangle that computes its width, height, nine anchor points and axis extremes
 * once, at construction. Scaling and rotation return new instances instead of changing this one.
 * Rotation goes through an Android Matrix and gives back the axis-aligned bounds of the turned
 * rectangle.
 */
package com.epson.labeleditorcore.common.util

import android.graphics.Matrix
import android.graphics.RectF
import androidx.compose.ui.geometry.Offset

data class Rect(val left: Float, val top: Float, val right: Float, val bottom: Float) {

    /**
     * Nothing is clamped, so right < left gives a negative width and moves every derived point
     * accordingly.
     */
    val width = right - left
    val height = bottom - top
    val size = Size(width, height)

    // Left
    val topLeft = Offset(left, top)
    val centerLeft = Offset(left, height / 2 + top)
    val bottomLeft = Offset(left, bottom)

    // Center
    val topCenter = Offset(width / 2 + left, top)
    val center = Offset(width / 2 + left, height / 2 + top)
    val bottomCenter = Offset(width / 2 + left, bottom)

    // Right
    val topRight = Offset(right, top)
    val centerRight = Offset(right, height / 2 + top)
    val bottomRight = Offset(right, bottom)

    val minX = centerLeft.x
    val midX = center.x
    val maxX = centerRight.x
    val minY = topCenter.y
    val midY = center.y
    val maxY = bottomCenter.y

    companion object {
        val zero = Rect(0.0f, 0.0f, 0.0f, 0.0f)
    }

    fun resize(from: Size, to: Size): Rect {
        // Each coordinate is multiplied by from/to: from width 200 and to width 100 turn left 10
        // into 20; a zero target dimension gives Infinity or NaN.
        val widthRatio = from.width / to.width
        val heightRatio = from.height / to.height
        return Rect(
            left = left * widthRatio,
            top = top * heightRatio,
            right = right * widthRatio,
            bottom = bottom * heightRatio
        )
    }

    fun rotateRect(rotation: Float): Rect {
        val matrix = Matrix()
        val rect = this.toRectF()
        matrix.setRotate(rotation, rect.centerX(), rect.centerY())
        // mapRect overwrites rect with the bounding box of the rotated corners, so a 100x50 rect
        // turned 90 degrees comes back 50x100 about the same center.
        matrix.mapRect(rect)

        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * toInt truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
     */
    fun toAndroidRect() = android.graphics.Rect(this.left.toInt(), this.top.toInt(), this.right.toInt(), this.bottom.toInt())

    fun toRectF() = RectF(this.left, this.top, this.right, this.bottom)
}
