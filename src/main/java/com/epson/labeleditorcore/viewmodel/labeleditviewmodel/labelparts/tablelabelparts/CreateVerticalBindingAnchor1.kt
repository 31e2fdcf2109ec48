/*
 * Handles a drag of the table's top edge: it grows or shrinks the published height by the
 * pointer's travel, moves y so the bottom stays put, and shifts every row offset by the same
 * change.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max
import kotlin.math.min

internal class CreateVerticalBindingAnchor1(private val rowOffsets: Published<List<Float>>,
                                           private val height: Published<Float>, private val minCellHeight: Float,
                                           private val maxCellHeight: Float,
                                           private val y: Published<Float>) :
    Function3<Float, Float, Published<Float>, Unit> {
    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // top
        val minH : Float
        val maxH : Float
        if (rowOffsets.value.size > 0) {
            minH = height.value - rowOffsets.value[0] + minCellHeight
            maxH = height.value - rowOffsets.value[0] + maxCellHeight
        } else {
            minH = minCellHeight
            maxH = maxCellHeight
        }
        val oldHeight = height.value
        // The height changes by startY - anchorY, clamped so the first row stays within the cell
        // limits; e.g. height 100, first offset 30 and limits 10..50 give 80..120, so a 30 pull
        // stops at 120.
        height.value = min(max(startY - anchorY + height.value, minH), maxH)
        y.value = oldHeight - height.value + y.value

        rowOffsets.value.mapIndexed { index, _ ->
            // rowOffset
            rowOffsets.value = rowOffsets.value.toMutableList().let {
                it[index] = height.value - oldHeight + it[index]
                it.toList()
            }
        }
    }
}
