/*
 * Immutable width-height pair whose center is recomputed on each access as the half-size offset
 * from the origin.
 */
package com.epson.labeleditorcore.common.util

import androidx.compose.ui.geometry.Offset

data class Size(val width: Float, val height: Float) {

    val center get() = Offset((this.width / 2), (this.height / 2))

    companion object {
        val zero = Size(0.0f, 0.0f)
    }
}
