/*
 * Draws the import table's vertical divider lines on a Compose canvas, one for each index from 0
 * through columnCount, which makes columnCount + 1 lines. Each position is worked out in dp and
 * passed through toPx with the context. The class is itself a (DrawScope) -> Unit, so ImportTable
 * hands an instance straight to Canvas as onDraw.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import android.content.Context
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import app.text.toPx
import app.theme.DividerColor
import kotlin.math.min

class ColumnDividerDrawer(
    private val columnCount: Int,
    private val columnWidth: Float,
    private val fillHeight: Float,
    private val lineHeight: Float,
    private val startOffset: Float,
    private val columnSpacing: Float,
    private val context: Context
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // One vertical line per column border, from the top down to the shorter of the two heights
        for (index in 0..columnCount) {
            // Half the stroke width: the stroke is columnWidth wide and centred on x, so each
            // line's left edge sits on xStartPos.
            val offsetX = columnWidth / 2
            val startXOffset =
                index * columnWidth + (columnSpacing * (index - 1) + startOffset)
            // Index 0 is pinned to 0 because the formula subtracts one columnSpacing there. With
            // ImportTable's arguments (columnWidth 1, startOffset 45, columnSpacing 105), lines
            // fall at x 0.5, 46.5 and 152.5.
            val xStartPos = if (index == 0) 0.0f else startXOffset
            val startOffset = Offset(offsetX + xStartPos, 0.0f)
            val endOffset = Offset(offsetX + xStartPos, min(fillHeight, lineHeight))

            drawScope.drawLine(
                color = DividerColor,
                start = Offset(
                    startOffset.x.dp.toPx(context),
                    startOffset.y.dp.toPx(context)
                ),
                end = Offset(
                    endOffset.x.dp.toPx(context),
                    endOffset.y.dp.toPx(context)
                ),
                strokeWidth = columnWidth.dp.toPx(context)
            )
        }
    }
}
