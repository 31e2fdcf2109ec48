/*
 * Moves the first row boundary by storing the clamped anchorY as rowOffsets[0]; the list must hold
 * at least one entry.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max
import kotlin.math.min

internal class CreateVerticalBindingAnchor2(private val rowOffsets: Published<List<Float>>,
                                           private val maxCellHeight: Float, private val minCellHeight: Float,
                                           private val height: Published<Float>) :
    Function3<Float, Float, Published<Float>, Unit> {
    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // top
        val minH = when {
            (1 < rowOffsets.value.size) -> {
                max(rowOffsets.value[1] - maxCellHeight, minCellHeight)
            }
            else -> {
                max(height.value - maxCellHeight, minCellHeight)
            }
        }
        val maxH = when {
            (1 < rowOffsets.value.size) -> {
                min(rowOffsets.value[1] - minCellHeight, maxCellHeight)
            }
            else -> {
                min(height.value - minCellHeight, maxCellHeight)
            }
        }
        rowOffsets.value = rowOffsets.value.toMutableList().let {
            // minH wins if the range is empty.
            it[0] = max(min(anchorY, maxH), minH)
            it.toList()
        }
    }
}
