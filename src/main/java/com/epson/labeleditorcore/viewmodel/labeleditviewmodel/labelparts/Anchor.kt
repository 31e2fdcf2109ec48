/*
 * Names the four corners of a box and maps a corner to its counterpart under horizontal and/or
 * vertical mirroring. It also turns a corner into an (x, y) Dp offset from the box's top-left.
 * mirror swaps leading/trailing first and then top/bottom, and because the two swaps act on
 * separate axes the order does not change the result. offset reads LocalDensity, so it can only be
 * called during composition.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

enum class Anchor {
    TopLeading,
    TopTrailing,
    BottomLeading,
    BottomTrailing;

    /**
     * With both flags false the receiver is returned unchanged; for example
     * TopLeading.mirror(true, true) becomes TopTrailing and then BottomTrailing.
     */
    fun mirror(horizontal: Boolean, vertical: Boolean): Anchor {
        var anchor = this
        if (horizontal) {
            anchor = mirrorHorizontal()
        }
        if (vertical) {
            anchor = anchor.mirrorVertical()
        }
        return anchor
    }

    fun mirrorHorizontal(): Anchor {
        return when (this) {
            TopLeading -> TopTrailing
            TopTrailing -> TopLeading
            BottomLeading -> BottomTrailing
            BottomTrailing -> BottomLeading
        }
    }

    fun mirrorVertical(): Anchor {
        return when (this) {
            TopLeading -> BottomLeading
            TopTrailing -> BottomTrailing
            BottomLeading -> TopLeading
            BottomTrailing -> TopTrailing
        }
    }

    /**
     * Anchorからのオフセットを生成する.
     */
    @Composable
    fun offset(size: IntSize): Pair<Dp, Dp> {
        // The pixel size is converted to Dp with the current density, so a BottomTrailing offset
        // is the full box size in Dp.
        val density = LocalDensity.current
        val width = with(density) { size.width.toDp() }
        val height = with(density) { size.height.toDp() }
        return when (this) {
            TopLeading -> Pair(0.dp, 0.dp)
            TopTrailing -> Pair(width, 0.dp)
            BottomLeading -> Pair(0.dp, height)
            BottomTrailing -> Pair(width, height)
        }
    }
}
