/*
 * Moves the last row boundary, stored at rowOffsets[rowIndex - 1], always bounding it against the
 * total height below and the previous boundary, or the top, above.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max
import kotlin.math.min

internal class CreateVerticalBindingAnchor6(private val rowIndex: Int,
                                           private val rowOffsets: Published<List<Float>>,
                                           private val minCellHeight: Float,
                                           private val height: Published<Float>,
                                           private val maxCellHeight: Float) :
    Function3<Float, Float, Published<Float>, Unit> {
    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // bottom
        val minH : Float
        val maxH : Float
        // Both bounds keep the last row and the one above it within the cell limits.
        when {
            (rowIndex - 2 >= 0) -> {
                minH = max(rowOffsets.value[rowIndex - 2] + minCellHeight, height.value - maxCellHeight)
                maxH = min(rowOffsets.value[rowIndex - 2] + maxCellHeight, height.value - minCellHeight)
            }
            else -> {
                minH = max(minCellHeight, height.value - maxCellHeight)
                maxH = min(maxCellHeight, height.value - minCellHeight)
            }
        }
        // E.g. offsets [20, 60], rowIndex 2, height 100 and limits 10..50 give max(30,
        // 50)..min(70, 90), i.e. 50..70, so anchorY 95 becomes 70.
        rowOffsets.value = rowOffsets.value.toMutableList().let {
            it[rowIndex - 1] = max(min(anchorY, maxH), minH)
            it
        }
    }
}
