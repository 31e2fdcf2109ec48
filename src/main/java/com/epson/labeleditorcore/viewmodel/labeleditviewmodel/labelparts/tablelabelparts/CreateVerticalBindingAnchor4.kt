/*
 * Moves the boundary stored at rowOffsets[rowIndex - 1], clamping anchorY so the rows on both
 * sides stay within the cell limits, then republishing the list. rowIndex must be at least 1 and
 * within the list size.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max
import kotlin.math.min

internal class CreateVerticalBindingAnchor4(private val rowIndex: Int,
                                           private val rowOffsets: Published<List<Float>>,
                                           private val minCellHeight: Float,
                                           private val maxCellHeight: Float,
                                           private val height: Published<Float>) :
    Function3<Float, Float, Published<Float>, Unit> {

    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // top
        val minH : Float
        val maxH : Float
        // The boundary above is rowOffsets[rowIndex - 2], or the top (0) when rowIndex is below 2;
        // the boundary below is rowOffsets[rowIndex], or the total height when rowIndex is past
        // the list.
        when {
            (rowIndex - 2 >= 0) -> {
                minH = when {
                    (rowIndex >= rowOffsets.value.size) -> max(rowOffsets.value[rowIndex - 2] + minCellHeight, height.value - maxCellHeight)
                    else -> max(rowOffsets.value[rowIndex - 2] + minCellHeight, rowOffsets.value[rowIndex] - maxCellHeight)
                }
                maxH = when {
                    (rowIndex >= rowOffsets.value.size) -> min(rowOffsets.value[rowIndex - 2] + maxCellHeight, height.value - minCellHeight)
                    else -> min(rowOffsets.value[rowIndex - 2] + maxCellHeight, rowOffsets.value[rowIndex] - minCellHeight)
                }
            }
            else -> {
                minH = when {
                    (rowIndex >= rowOffsets.value.size) -> max(minCellHeight, height.value - maxCellHeight)
                    else -> max(minCellHeight, rowOffsets.value[rowIndex] - maxCellHeight)
                }
                maxH = when {
                    (rowIndex >= rowOffsets.value.size) -> min(maxCellHeight, height.value - minCellHeight)
                    else -> min(maxCellHeight, rowOffsets.value[rowIndex] - minCellHeight)
                }
            }
        }
        rowOffsets.value = rowOffsets.value.toMutableList().let {
            // E.g. offsets [20, 60, 100], rowIndex 2 and limits 10..50 give bounds 50..70, so
            // anchorY 40 becomes 50; minH wins if the range is empty.
            it[rowIndex - 1] = max(min(anchorY, maxH), minH)
            it
        }
    }
}
