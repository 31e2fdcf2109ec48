/*
 * Each line style becomes a stroke Paint in the default color, with a stroke width in the caller's
 * units. Solid and dash both get a plain PathEffect. Dot stamps circles along the path.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.PathEffect
import app.graphics.Color2
import androidx.compose.ui.graphics.toArgb as toArgbInt

enum class LineMode {
    solid,
    dot,
    dash;

    fun getPaint(lineWidth: Float): Paint {
        return Paint().apply {
            color = Color2.defaultColor.toArgbInt()
            pathEffect = PathEffect()
            strokeWidth = lineWidth
            style = Paint.Style.STROKE
            when (this@LineMode) {
                // The dot case stamps a circle of diameter lineWidth every 2 × lineWidth, with
                // phase -r. For example, a width of 4 gives 4px dots spaced 8px apart, leaving 4px
                // gaps.
                dot -> Path().run {
                    val r = lineWidth / 2.0f
                    addOval(-r, -r, r, r, Path.Direction.CW)
                    pathEffect = PathDashPathEffect(
                        this, lineWidth * 2.0f, -r, PathDashPathEffect.Style.TRANSLATE
                    )
                }
                else -> {}
            }
        }
    }
}
