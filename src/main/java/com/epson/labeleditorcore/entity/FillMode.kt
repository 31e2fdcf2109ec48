/*
 * Maps each fill mode to a new FILL-style Paint whose color is taken from Color2.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Paint
import app.graphics.Color2
import androidx.compose.ui.graphics.toArgb as toArgbInt

enum class FillMode {
    none,
    solid,
    white,
    ;

    /**
     * 塗りつぶし設定に応じたペイントを取得する
     * @return 塗りつぶし用のペイント
     */
    fun getPaint(): Paint {
        // A fresh Paint is built on every call, so callers may change it without affecting other
        // shapes.
        val paint = Paint()

        paint.style = Paint.Style.FILL
        when (this) {
            none -> {
                paint.color = Color2.noneColor.toArgbInt()
            }

            solid -> {
                paint.color = Color2.solidColor.toArgbInt()
            }

            white -> {
                paint.color = Color2.whiteColor.toArgbInt()
            }
        }
        return paint
    }
}
