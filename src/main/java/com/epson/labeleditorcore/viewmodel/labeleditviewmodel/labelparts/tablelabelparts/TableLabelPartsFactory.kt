/*
 * Builds table label parts for the editor, either from a stored TableObject or as a fresh 3-row by
 * 2-column table sized to the editable area. Both paths follow the same order: construct the
 * TableLabelParts with an empty cell grid, create one CellLabelParts per cell through the nested
 * CellLabelPartsFactory, passing the table in, store the row-major grid in cellLabelPartsArray,
 * then call updateTable and then updateCell. Cells are always created with x and y of zero. Loaded
 * cells take their text and styling from the matching TextObject, while default cells inherit the
 * table's own font settings.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import app.text.TextUtils2

import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TableObject
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.entity.TextObject
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory

import kotlin.math.max

class TableLabelPartsFactory {

    /**
     * One instance serves every table this factory builds; CellLabelPartsFactory declares no
     * fields, so reusing it carries no state between calls.
     */
    private val cellLabelPartsFactory = CellLabelPartsFactory()

    /**
     * Rebuilds a saved table: geometry, rotation, flip and lock come from blockInfo, shared text
     * styling comes from textOption, and isFocus always starts false here.
     */
    fun create(
        tableOption: TableObject,
        viewModel: LabelEditViewModel,
    ): TableLabelParts {

        val textOption = tableOption.textOption.fontInfo
        // The table is constructed before its cells because every cell is handed this instance;
        // the grid starts empty and is filled in after the loops.
        val tableLabelParts = TableLabelParts(
            x = tableOption.blockInfo.positionX.toFloat(),
            y = tableOption.blockInfo.positionY.toFloat(),
            width = tableOption.blockInfo.width.toFloat(),
            height = tableOption.blockInfo.height.toFloat(),
            isFocus = false,
            rotation = tableOption.blockInfo.rotation,
            isMirrorHorizontal = tableOption.blockInfo.flopped,
            isMirrorVertical = tableOption.blockInfo.flipped,
            isLocked = tableOption.blockInfo.locked,
            text = "",
            fontName = tableOption.textOption.fontInfo.fontName,
            _fontSize = textOption.fontSize,
            _charSpacing = tableOption.textOption.charSpacing,
            _lineSpacing = tableOption.textOption.lineSpacing,
            _isBold = textOption.bold,
            _isItalic = textOption.italic,
            _isUnderline = textOption.underline,
            _isInvert = textOption.invert,
            _isVertical = tableOption.textOption.vertical,
            textAlign = tableOption.textOption.textAlign,

            // table-----------------------------------------------------
            numRows = tableOption.numRows,
            numCols = tableOption.numCols,
            rowOffsets = tableOption.rowOffsets.toList(),
            colOffsets = tableOption.colOffsets.toList(),
            cellTextLabelParts = mutableListOf(),
            focusCell = null,
            isFocusCell = false,
            _lineWidth = tableOption.borderStyle.width.toFloat(),
            viewModel = viewModel,
        )

        val cellArray = mutableListOf<MutableList<TableLabelParts.CellLabelParts>>()
        // row
        for (row in 0 until tableOption.numRows) {
            val rowCellArray = mutableListOf<TableLabelParts.CellLabelParts>()
            // col
            for (col in 0 until tableOption.numCols) {
                // The TextObjects are stored row by row, so with numCols 2 the cell at row 1, col
                // 0 reads index 2. textObjects must hold at least numRows * numCols entries, or
                // the lookup throws IndexOutOfBoundsException.
                val index = tableOption.numCols * row + col
                // Position and size are passed as zero and are not set anywhere else in this
                // method.
                val cellLabelParts = cellLabelPartsFactory.create(
                    tableLabelParts,
                    tableOption.textObjects[index],
                    viewModel,
                    x = 0f,
                    y = 0f,
                    cellWidth = 0f,
                    cellHeight = 0f,
                )
                rowCellArray.add(cellLabelParts)
            }
            cellArray.add(rowCellArray)
        }
        // The grid is assigned through .value only once every row is complete.
        tableLabelParts.cellLabelPartsArray.value = cellArray

        // update table
        tableLabelParts.updateTable()
        // Both update calls run only after the grid is assigned, table first and then cells.
        tableLabelParts.updateCell()

        return tableLabelParts
    }

    /**
     * create Default TableLabelParts Object
     */
    fun create(
        viewModel: LabelEditViewModel,
    ): TableLabelParts {
        // rows:3, cols:2 で設定
        val rows = 3
        val cols = 2

        // テーブルサイズ
        var width = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.width, viewModel.dpi.value).toFloat() - 0.3f
        // The editable rect is converted from pixels to millimetres at the current dpi, and 0.3 is
        // subtracted from each dimension. For example, a width of 50.3 mm becomes 50, then 25 per
        // column, and a height of 30.3 mm becomes 30, then 10 per row.
        var height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value).toFloat() - 0.3f
        // The width is divided by the literal 2, which matches cols, while the height is divided
        // by rows.
        width /= 2
        height /= rows

        // セルサイズ
        val cellWidth = max(width, 1.8f)
        // Cells are never smaller than 1.8 mm. A 3.3 mm editable height gives 1 mm per row, which
        // is raised to 1.8, making partsHeight 5.4 mm, taller than the editable area.
        val cellHeight = max(height, 1.8f)

        // Offsets are the inner grid lines measured from the table origin. With cellHeight 10,
        // rowOffsets is [10, 20], and with cellWidth 25, colOffsets is [25].
        val rowOffsets = ArrayList<Float>(rows - 1)
        for (i in 0..rows - 2) {
            rowOffsets.add((i + 1) * cellHeight)
        }

        val colOffsets = ArrayList<Float>(cols - 1)
        for (i in 0..cols - 2) {
            colOffsets.add((i + 1) * cellWidth)
        }

        // default font-name , font-size
        val defaultFontName = viewModel.font() ?: TextUtils2.getLocalizedString("common_default", viewModel.context)
        // The font size is fitted to the cell height minus 0.3 rather than to the whole table.
        val defaultFontSize = LabelPartsFactory.defaultFontSize(viewModel, cellHeight - 0.3f, defaultFontName)
        // The table is placed half of 0.3 inside the horizontal margin and below the converted top
        // margin.
        val tableLabelParts = TableLabelParts(
            x = viewModel.horizontalMarginValueMM.value.toFloat() + 0.3f / 2,
            y = 0.3f / 2 + UnitUtil.pixelToMM(viewModel.labelTopMargin.value, viewModel.dpi.value).toFloat(),
            width = cellWidth * 2,
            height = cellHeight * 3,
            isFocus = true,
            rotation = 0f,
            isMirrorHorizontal = false,
            isMirrorVertical = false,
            isLocked = false,
            text = "",
            fontName = defaultFontName,
            _fontSize = defaultFontSize,
            _charSpacing = 0f,
            _lineSpacing = 0f,
            _isBold = false,
            _isItalic = false,
            _isUnderline = false,
            _isInvert = false,
            _isVertical = false,
            textAlign = TextAlign.left,

            // table-----------------------------------------------------
            numRows = rows,
            numCols = cols,
            rowOffsets = rowOffsets,
            colOffsets = colOffsets,
            cellTextLabelParts = emptyList(),
            focusCell = null,
            isFocusCell = false,
            _lineWidth = 0.3f,
            viewModel = viewModel,
        )

        // cell
        val cellArray = ArrayList<ArrayList<TableLabelParts.CellLabelParts>>()
        for (row in 0 until rows) {
            val rowCellArray = ArrayList<TableLabelParts.CellLabelParts>()
            for (col in 0 until cols) {
                // Default cells get the computed cellHeight, but their cellWidth is passed as 0.
                val cellLabelParts = cellLabelPartsFactory.create(
                    tableLabelParts,
                    viewModel,
                    x = 0f,
                    y = 0f,
                    cellWidth = 0f,
                    cellHeight = cellHeight,
                )
                rowCellArray.add(cellLabelParts)
            }
            cellArray.add(rowCellArray)
        }
        // toList copies the builder list, so later changes to cellArray would not reach the stored
        // grid.
        tableLabelParts.cellLabelPartsArray.value = cellArray.toList()

        // update table
        tableLabelParts.updateTable()
        tableLabelParts.updateCell()

        return tableLabelParts
    }

    /**
     * Creates individual cells, either from a saved TextObject or with styling copied from the
     * parent table.
     */
    class CellLabelPartsFactory {

        /**
         * Create CellLabelParts Object from [TextObject]
         */
        fun create(
            tableLabelParts: TableLabelParts,
            textOption: TextObject,
            viewModel: LabelEditViewModel,
            x: Float,
            y: Float,
            cellWidth: Float,
            cellHeight: Float,
        ): TableLabelParts.CellLabelParts {
            // defaultText and defaultFontSize start equal to the loaded text and size, and
            // defaultVertical is always false, whatever the TextObject's vertical setting.
            val cellLabelParts = TableLabelParts.CellLabelParts(
                x = x,
                y = y,
                width = 0f,
                height = 0f,
                isFocus = false,
                rotation = 0f,
                isMirrorHorizontal = false,
                isMirrorVertical = false,
                isLocked = textOption.blockInfo.locked,
                text = textOption.text,
                fontName = textOption.textOption.fontInfo.fontName,
                fontSize = textOption.textOption.fontInfo.fontSize,
                charSpacing = textOption.textOption.charSpacing,
                lineSpacing = textOption.textOption.lineSpacing,
                isBold = textOption.textOption.fontInfo.bold,
                isItalic = textOption.textOption.fontInfo.italic,
                isUnderline = textOption.textOption.fontInfo.underline,
                isInvert = textOption.textOption.fontInfo.invert,
                isVertical = textOption.textOption.vertical,
                textAlign = textOption.textOption.textAlign,
                cellText = textOption.text,
                _cellFontSize = textOption.textOption.fontInfo.fontSize,
                isEdit = false,
                tableLabelParts = tableLabelParts,
                cellWidth = cellWidth,
                cellHeight = cellHeight,
                viewModel = viewModel,
            )

            // Every creation path in this file calls updateFontName before returning the part.
            cellLabelParts.updateFontName()
            return cellLabelParts
        }

        /**
         * create default CellLabelParts object
         */
        fun create(
            tableLabelParts: TableLabelParts,
            viewModel: LabelEditViewModel,
            x: Float,
            y: Float,
            cellWidth: Float,
            cellHeight: Float,
        ): TableLabelParts.CellLabelParts {
            // A default cell is sized to one measured "a" in the table's current font and size,
            // with the frame converted from pixels to millimetres at the view model's dpi.
            val fontSize = tableLabelParts.fontSize.value
            val typeFace = FontUtil.getTypeface(tableLabelParts.fontName.value, false, false)
            val frameSize = FontUtil.getFrameSize(viewModel.context, "a", fontSize, charSpacing = 0, lineSpacing = 0, isVertical = false, typeface = typeFace, dpi = viewModel.dpi.value)

            // Apart from the measured size, every style value is read from the table's current
            // state. Text is empty, and defaultFontSize equals the table font size.
            val cellLabelParts = TableLabelParts.CellLabelParts(
                x = x,
                y = y,
                width = UnitUtil.pixelToMM(frameSize.width, viewModel.dpi.value).toFloat(),
                height = UnitUtil.pixelToMM(frameSize.height, viewModel.dpi.value).toFloat(),
                isFocus = false,
                rotation = 0f,
                isMirrorHorizontal = false,
                isMirrorVertical = false,
                isLocked = false,
                text = "",
                fontName = tableLabelParts.fontName.value,
                fontSize = fontSize,
                charSpacing = tableLabelParts.charSpacing.value,
                lineSpacing = tableLabelParts.lineSpacing.value,
                isBold = tableLabelParts.isBold.value,
                isItalic = tableLabelParts.isItalic.value,
                isUnderline = tableLabelParts.isUnderline.value,
                isInvert = tableLabelParts.isInvert.value,
                isVertical = tableLabelParts.isVertical.value,
                textAlign = tableLabelParts.textAlign.value,
                cellText = "",
                _cellFontSize = fontSize,
                isEdit = false,
                tableLabelParts = tableLabelParts,
                cellWidth = cellWidth,
                cellHeight = cellHeight,
                viewModel = viewModel,
            )

            cellLabelParts.updateFontName()
            return cellLabelParts
        }
    }
}
