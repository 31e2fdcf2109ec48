/*
 * Factory functions that build a Rect from two corner points or from a top-left offset plus a
 * size.
 */
@file:JvmName("RectKt")

package com.epson.labeleditorcore.common.util

import androidx.compose.ui.geometry.Offset

fun Rect(topLeft: Offset, bottomRight: Offset) =
        Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)

fun Rect(offset: Offset, size: Size) =
        Rect(offset.x, offset.y, offset.x + size.width, offset.y + size.height)
