/*
 * Resizes the table from its bottom edge, setting height to anchorY with only a lower bound and no
 * upper one.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import com.epson.labeleditorcore.common.util.Published
import kotlin.math.max

internal class CreateVerticalBindingAnchor3(private val height: Published<Float>,
                                           private val maxCellHeight: Float,
                                           private val minCellHeight: Float) :
    Function3<Float, Float, Published<Float>, Unit> {
    override fun invoke(anchorY: Float, startY: Float, startHeight: Published<Float>) {
        // bottom
        val h = max(
            anchorY,
            max(height.value - maxCellHeight, minCellHeight)
        )
        height.value = h
    }
}
