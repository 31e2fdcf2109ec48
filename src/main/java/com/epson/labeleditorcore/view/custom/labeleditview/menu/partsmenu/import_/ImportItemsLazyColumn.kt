/*
 * Builds the rows of an import preview grid for a LazyColumn. Each of colorCount lazy items is one
 * horizontal strip drawn on a Canvas, with cells for rowPosition 0 to itemCount - 1 laid left to
 * right. Strip 0 and cell 0 are headers: strip 0 holds letter names and cell 0 holds strip
 * numbers. Text comes from attributeList, whose outer index is shifted by one unless
 * multiColumnEnabled. Cells are highlighted inside the enabled column range, or where selectColumn
 * matches under isNoneEnabled, and dividers are drawn above each strip and after the last one.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.TextUtils
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import app.text.dpToPx
import androidx.compose.ui.graphics.toArgb as toColor
import app.theme.DividerColor
import app.theme.headerCellColor
import app.theme.highlightCellColor
import app.ui.drawDivider
import com.epson.labeleditorcore.application.Constants
import kotlin.math.round as rint

/**
 * Implementing Function1 lets an instance be passed directly where a LazyListScope content lambda
 * is expected.
 */
class ImportItemsLazyColumn(private val colorCount: Int, private val currentWidth: Float, private val currentHeight: Float, private val insetTop: Float, private val insetEnd: Float, private val splitWidth: Float, private val itemCount: Int, private val currentTextSize: Float, private val startOffset: Float, private val endOffset: Float, private val multiColumnEnabled: Boolean, private val attributeList: List<List<String>>, private val context: Context, private val enabled: Boolean, private val columnStartIndex: Int, private val columnCount: Int, private val selectColumn: Int, private val isNoneEnabled: Boolean) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.items(colorCount) { columnPosition: Int ->
            drawDivider(DividerColor, currentWidth)
            // The strip is (currentHeight - insetTop - currentWidth) dp wide and insetEnd dp tall,
            // inset at the start by the divider width currentWidth.
            Canvas(modifier = Modifier.size((currentHeight - (insetTop + currentWidth)).dp, insetEnd.dp).padding(start = currentWidth.dp)) {
                val textPaint: TextPaint = TextPaint()
                textPaint.textSize = splitWidth
                textPaint.textAlign = android.graphics.Paint.Align.CENTER
                // With no cells, the strip stays blank, but the dividers around it are still
                // drawn.
                if (itemCount <= 0) {
                    return@Canvas
                }
                val currentValid: Int = itemCount - 1
                for (rowPosition: Int in 0..currentValid) {
                    val attribute: String = if (rowPosition == 0) {
                        if (columnPosition == 0) {
                            ""
                        } else {
                            columnPosition.toString()
                        }
                    } else if (multiColumnEnabled) {
                        // In multi-column mode attributeList is indexed by columnPosition itself,
                        // and an out-of-range index yields an empty string.
                        if (columnPosition < 0 || attributeList.size <= columnPosition || attributeList[columnPosition].size < rowPosition) {
                            ""
                        } else {
                            attributeList[columnPosition][rowPosition - 1]
                        }
                    } else if (columnPosition <= 0) {
                        // Row header letters: A..Z, then two-letter names
                        val substring: String = Constants.asciiString.substring(65, 91)
                        // Example: rowPosition 1 gives remain 0, prefix 0, suffix 0, which is the
                        // first letter. rowPosition 28 gives remain 27, prefix 1, suffix 1, which
                        // is the first letter followed by the second.
                        val currentRemain: Int = rowPosition - 1
                        val currentPrefix: Int = currentRemain / substring.length
                        val currentSuffix: Int = currentRemain % substring.length
                        if (currentPrefix == 0) {
                            substring.substring(currentSuffix, currentSuffix + 1)
                        } else {
                            substring.substring(currentPrefix - 1, currentPrefix) + substring.substring(currentSuffix, currentSuffix + 1)
                        }
                    } else if (attributeList.size < columnPosition) {
                        ""
                    } else if (attributeList[columnPosition - 1].size < rowPosition) {
                        ""
                    } else {
                        // In single-column mode strip 0 is the letter header, so data strips read
                        // columnPosition - 1.
                        attributeList[columnPosition - 1][rowPosition - 1]
                    }
                    // Header cells are currentTextSize wide and data cells are startOffset wide.
                    val itemWidth: Float = if (rowPosition == 0) {
                        currentTextSize
                    } else {
                        startOffset
                    }
                    val xPosition: Float = if (rowPosition == 0) {
                        0f
                    } else if (rowPosition == 1) {
                        currentTextSize
                    } else {
                        // Example: currentTextSize 30, startOffset 100, rowPosition 3 gives 30 + 2
                        // * 100 = 230, before divider widths are added on the next line.
                        currentTextSize + (rowPosition - 1).toFloat() * startOffset
                    }
                    // Adds one divider width, converted to pixels, for each cell to the left.
                    val currentStart: Float = xPosition + dpToPx(currentWidth,context) * rowPosition.toFloat()
                    val textY: Float = splitWidth + ((endOffset - splitWidth) / 2.0f)
                    val textX: Float = currentStart + (itemWidth / 2.0f)
                    val fontMetrics: Paint.FontMetrics = textPaint.getFontMetrics()
                    val currentPaint: android.graphics.Paint = Paint()
                    currentPaint.style = android.graphics.Paint.Style.FILL
                    // The column bound adds one when multi-column mode is off, matching the
                    // shifted indexing. The row bound allows one more than the data rows to
                    // account for header cell 0.
                    currentPaint.color = (if (columnPosition == 0 || rowPosition == 0) {
                        headerCellColor
                    } else if ((enabled && columnPosition >= columnStartIndex && columnPosition < columnStartIndex + columnCount && columnPosition < attributeList.size + (if (multiColumnEnabled) 0 else 1) && rowPosition < attributeList[0].size + 1) || (isNoneEnabled && selectColumn == rowPosition && !attributeList.isEmpty())) {
                        highlightCellColor
                    } else {
                        androidx.compose.ui.graphics.Color.Transparent // read from the minified name: a guess
                    }).toColor()
                    // The left edge and the width are rounded to whole pixels separately, so
                    // neighbouring cells may overlap or gap by a pixel.
                    drawContext.canvas.nativeCanvas.drawRect(Rect(rint(currentStart).toInt(), 0, rint(currentStart).toInt() + rint(itemWidth).toInt(), endOffset.toInt()), currentPaint)
                    // Text longer than the cell width is cut with an ending ellipsis instead of
                    // spilling into the next cell.
                    val result: CharSequence = TextUtils.ellipsize(attribute, textPaint, itemWidth, TextUtils.TruncateAt.END)
                    drawContext.canvas.nativeCanvas.drawText(result, 0, result.length, textX, textY - (fontMetrics.descent / 2.0f), textPaint)
                }
            }
            // The closing divider after the last strip gives the grid a bottom edge.
            if (columnPosition >= (colorCount - 1)) {
                drawDivider(DividerColor, currentWidth)
            }
        }
    }
}
