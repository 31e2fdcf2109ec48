/*
 * Resizes the table from its bottom edge, setting height to anchorY clamped so the last row stays
 * within the cell limits.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max
import kotlin.math.min

internal class CreateVerticalBindingAnchor7(private val rowOffsets: Published<List<Float>>,
                                           private val minCellHeight: Float,
                                           private val maxCellHeight: Float,
                                           private val height: Published<Float>) :
    Function3<Float, Float, Published<Float>, Unit> {
    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // With no offsets the last row starts at 0; e.g. last offset 60 and limits 10..50 give
        // 70..110, so anchorY 200 becomes 110.
        val minH = (rowOffsets.value.lastOrNull() ?: 0f) + minCellHeight
        val maxH = (rowOffsets.value.lastOrNull() ?: 0f) + maxCellHeight
        val h = min(
            max(anchorY, minH),
            maxH
        )
        height.value = h
    }
}
