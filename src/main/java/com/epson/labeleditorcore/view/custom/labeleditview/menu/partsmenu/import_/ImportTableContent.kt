/*
 * Renders the import grid by placing a LazyColumn of rows and a divider Canvas inside one
 * horizontally scrolling Box, so both move sideways together while the rows scroll vertically
 * through the given LazyListState. ImportTableRowsContent, ImportTableTouchHandler and
 * ColumnDividerDrawer supply the rows, touch handling and dividers, and all three are fed from the
 * same size constants. Three wrappers choose the counts, offsets and interaction flags: an empty
 * 20 by 10 preview, a scrollable selectable grid with clamped counts, and a fixed-size grid with
 * swiping on.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.text.toPx
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlin.math.max
import kotlin.math.min

@Composable
fun ImportTablePreview(viewModel: LabelEditViewModel, modifier: Modifier) {
    ImportTable(
        viewModel = viewModel,
        isHeader = false,
        values = emptyList(),
        columnCount = 20,
        rowCount = 10,
        startOffset = 0,
        endOffset = 0,
        swipeEnabled = false,
        selectable = false,
        horizontalScroll = rememberScrollState(),
        verticalScroll = rememberLazyListState(),
        modifier = modifier
    )
}

@Composable
fun ImportTable(
    viewModel: LabelEditViewModel,
    isHeader: Boolean,
    values: List<List<String>>,
    columnCount: Int,
    rowCount: Int,
    startOffset: Int,
    endOffset: Int,
    swipeEnabled: Boolean,
    selectable: Boolean,
    horizontalScroll: ScrollState,
    verticalScroll: LazyListState,
    modifier: Modifier
) {
    val context = LocalContext.current
    // The selected column comes from the view model and is handed to the row content when this
    // recomposes.
    val selectColumn = viewModel.importSelectColumn.getStateValue()
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        // The box's maximum height as a plain dp float. It caps the divider length, so lines end
        // at the box height even when the table is taller.
        val boxMaxHeight = with(LocalDensity.current) { constraints.maxHeight.toDp() }.value

        val columnWidth = 105f

        val columnHeight = 45f
        val rowHeight = 20f
        val rowSpacing = 1f

        // Here columnCount counts vertical rows and rowCount counts horizontal cells. The width is
        // one 45 leading cell, plus rowCount - 1 cells of 105, plus rowCount + 1 one-unit gaps, so
        // a rowCount of 10 gives 9*105 + 45 + 11 = 1001.
        val tableWidth =
            (rowCount - 1) * columnWidth + columnHeight + (rowCount + 1) * rowSpacing
        // This is columnCount rows of 20 plus columnCount + 1 gaps, so the preview's 20 gives 421.
        val tableHeight = (columnCount + 1) * rowSpacing + columnCount * rowHeight

        Box(modifier = Modifier.horizontalScroll(horizontalScroll)) {
            // These pixel sizes repeat the 20, 105 and 45 dp constants above, so change both
            // together or the cells, touch areas and dividers stop lining up.
            val rowHeightPx = 20f.dp.toPx(context)
            val columnWidthPx = 105f.dp.toPx(context)
            val leftWidthPx = 45f.dp.toPx(context)
            val textSize = (TextStyleType.ImportTableText.fontSize + 16f).dp.toPx(context)

            // Because pointerInput is keyed on Unit, its block is not restarted when values,
            // swipeEnabled or the other arguments it was built with change.
            LazyColumn(
                modifier = Modifier
                    .width(tableWidth.dp)
                    .pointerInput(
                        Unit,
                        { ImportSwipeHandler(
                            swipeEnabled, values, context, columnHeight, columnWidth, rowSpacing, viewModel
                        ) }
                    ),
                state = verticalScroll,
                content = ImportItemsLazyColumn(
                    columnCount, rowSpacing, tableWidth, columnHeight, rowHeight, textSize, rowCount,
                    leftWidthPx, columnWidthPx, rowHeightPx, isHeader, values, context, selectable,
                    startOffset, endOffset, selectColumn, swipeEnabled
                )
            )
            // The Canvas comes after the LazyColumn in the same Box, so the dividers draw over the
            // rows. Its arguments are positional: rowCount becomes the line count, rowSpacing the
            // stroke width, tableHeight and boxMaxHeight the two height caps, columnHeight the
            // left offset and columnWidth the step between lines.
            Canvas(
                modifier = Modifier,
                onDraw = ColumnDividerDrawer(
                    rowCount, rowSpacing, tableHeight, boxMaxHeight, columnHeight, columnWidth, context
                )
            )
        }
    }
}

@Composable
fun ScrollableImportTable(
    viewModel: LabelEditViewModel,
    isHeader: Boolean,
    values: List<List<String>>,
    columnCount: Int,
    rowCount: Int,
    horizontalScrollState: ScrollState,
    verticalScrollState: LazyListState,
    modifier: Modifier
) {
    // values must hold at least one row, because rowCount reads values[0]. For example, 30 rows
    // with no header give 31, which is raised to 100, and a first row of 2 fields gives 3, which
    // is raised to 4. startOffset and endOffset take this function's own columnCount and rowCount
    // parameters, not the clamped values.
    ImportTable(
        viewModel = viewModel,
        isHeader = isHeader,
        values = values,
        // Row count is kept between 100 and 1000
        columnCount = max(min(values.size + if (isHeader) 0 else 1, 1000), 100),
        rowCount = max(values[0].size + 1, 4),
        startOffset = columnCount,
        endOffset = rowCount,
        swipeEnabled = false,
        selectable = true,
        horizontalScroll = horizontalScrollState,
        verticalScroll = verticalScrollState,
        modifier = modifier
    )
}

@Composable
fun FixedImportTable(
    viewModel: LabelEditViewModel,
    isHeader: Boolean,
    values: List<List<String>>,
    modifier: Modifier
) {
    // Uses the data's exact size, with one extra row when isHeader is false. Swiping is on,
    // selection is off and the scroll states are remembered here, so they are not shared with the
    // caller.
    ImportTable(
        viewModel = viewModel,
        isHeader = isHeader,
        values = values,
        columnCount = values.size + if (isHeader) 0 else 1,
        rowCount = values[0].size + 1,
        startOffset = 0,
        endOffset = 0,
        swipeEnabled = true,
        selectable = false,
        horizontalScroll = rememberScrollState(),
        verticalScroll = rememberLazyListState(),
        modifier = modifier
    )
}
