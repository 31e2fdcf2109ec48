/*
 * Moves the boundary stored at rowOffsets[rowIndex], clamping anchorY between its neighbours so
 * both adjacent rows stay within the cell limits, then republishing the list; rowIndex must index
 * an existing entry.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max
import kotlin.math.min

internal class CreateVerticalBindingAnchor5(private val rowIndex: Int,
                                           private val rowOffsets: Published<List<Float>>,
                                           private val minCellHeight: Float,
                                           private val maxCellHeight: Float,
                                           private val height: Published<Float>) :
    Function3<Float, Float, Published<Float>, Unit> {
    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // bottom
        val minH : Float
        val maxH : Float
        // The neighbour above is rowOffsets[rowIndex - 1], or the top (0) for row 0; the neighbour
        // below is rowOffsets[rowIndex + 1], or the total height when rowIndex is the last entry.
        when {
            (rowIndex - 1 >= 0) -> {
                minH = when {
                    (rowIndex + 1 >= rowOffsets.value.size) -> max(rowOffsets.value[rowIndex-1] + minCellHeight, height.value - maxCellHeight)
                    else -> max(rowOffsets.value[rowIndex -1] + minCellHeight, rowOffsets.value[rowIndex + 1] - maxCellHeight)
                }
                maxH = when {
                    (rowIndex + 1 >= rowOffsets.value.size) -> min(rowOffsets.value[rowIndex - 1] + maxCellHeight, height.value - minCellHeight)
                    else -> min(rowOffsets.value[rowIndex - 1] + maxCellHeight, rowOffsets.value[rowIndex + 1] - minCellHeight)
                }
            }
            else -> {
                minH = when {
                    (rowIndex + 1 >= rowOffsets.value.size) -> max(minCellHeight, height.value - maxCellHeight)
                    else -> max(minCellHeight, rowOffsets.value[rowIndex + 1] - maxCellHeight)
                }
                maxH = when {
                    (rowIndex + 1 >= rowOffsets.value.size) -> min(maxCellHeight, height.value - minCellHeight)
                    else -> min(maxCellHeight, rowOffsets.value[rowIndex + 1] - minCellHeight)
                }
            }
        }
        rowOffsets.value = rowOffsets.value.toMutableList().let {
            // E.g. offsets [20, 60, 100], height 130 and limits 10..50: rowIndex 1 gets 50..70,
            // while rowIndex 2, bounded by the height, gets 80..110. minH wins if the range is
            // empty.
            it[rowIndex] = max(min(anchorY, maxH), minH)
            it
        }
    }
}
