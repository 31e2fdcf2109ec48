/*
 * Models a table label as a grid of cells, each its own text part, inside a bordered frame whose
 * interior dividers are stored as cumulative offsets from the table's top or leading edge.
 * Table-level text style handlers copy each new value into every cell, and each cell then measures
 * its own text against its size with FontUtil. Adding or deleting a row or column changes the
 * count, frame size, offsets and cell grid together, then calls updatePivot and updateTable, which
 * sets each cell's position and size from the offsets. Resizing rescales the row and column widths
 * in proportion, keeping each at least 1.8, and cell text is measured again only when the resize
 * ends. One cell at a time can hold focus, and getBindingAnchor exposes that cell's edges for
 * dragging.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts

import androidx.compose.ui.geometry.Offset
import app.text.offsetOf as packPoint
import app.text.stripNewlines
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import kotlin.math.max
import kotlin.math.round

class TableLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    text: String,
    fontName: String,
    _fontSize: Float,
    _charSpacing: Float,
    _lineSpacing: Float,
    _isBold: Boolean,
    _isItalic: Boolean,
    _isUnderline: Boolean,
    _isInvert: Boolean,
    _isVertical: Boolean,
    textAlign: TextAlign,
    numRows: Int,
    numCols: Int,
    rowOffsets: List<Float>,
    colOffsets: List<Float>,
    cellTextLabelParts: List<List<CellLabelParts>>,
    focusCell: CellLabelParts?,
    isFocusCell: Boolean,
    _lineWidth: Float,
    viewModel: LabelEditViewModel,
) : TextLabelParts(
    x = x,
    y = y,
    width = width,
    height = height,
    isFocus = isFocus,
    rotation = rotation,
    isMirrorHorizontal = isMirrorHorizontal,
    isMirrorVertical = isMirrorVertical,
    isLocked = isLocked,
    text = text,
    fontName = fontName,
    fontSize = _fontSize,
    charSpacing = _charSpacing,
    lineSpacing = _lineSpacing,
    isBold = _isBold,
    isItalic = _isItalic,
    isUnderline = _isUnderline,
    isInvert = _isInvert,
    isVertical = _isVertical,
    textAlign = textAlign,
    viewModel = viewModel
) {
    /**
     * The shown add and delete methods keep rowOffsets at numRows - 1 entries and the cell grid at
     * numRows lists of numCols cells each, so a row's index is also its list index.
     */
    val numRows = Published(numRows)
    val numCols = Published(numCols)
    /**
     * Interior divider positions only, in ascending order, in the same units as height; 0 and the
     * full height are left out. For example, a height of 60 with offsets [10, 30] gives rows of
     * 10, 20 and 30.
     */
    val rowOffsets = Published(rowOffsets)
    val colOffsets = Published(colOffsets)
    /**
     * Row-major grid: the outer list holds rows and each inner list holds that row's cells from
     * the leading edge.
     */
    val cellLabelPartsArray = Published(cellTextLabelParts)
    /**
     * The one cell that has focus, or null; removeFocusCell clears it, and the isFocus handler
     * calls removeFocusCell when the whole table loses focus.
     */
    val focusCell = OptionalPublished(focusCell)
    val isFocusCell = Published(isFocusCell)

    /**
     * Used by addCol and addRow to build blank cells, which updateTable then places and sizes.
     */
    private val cellLabelPartsFactory = TableLabelPartsFactory.CellLabelPartsFactory()

    /**
     * Holds the four edge values of the focused cell that getBindingAnchor builds; an edge that
     * was not bound stays a fresh Published(0f).
     */
    class BindingAnchor(
        private val top: Published<Float>,
        private val bottom: Published<Float>,
        private val left: Published<Float>,
        private val right: Published<Float>,
    ) {
        fun getBottom(): Published<Float> = bottom

        fun getLeft(): Published<Float> = left

        fun getRight(): Published<Float> = right

        fun getTop(): Published<Float> = top

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BindingAnchor) return false

            if (top != other.top) return false
            if (bottom != other.bottom) return false
            if (left != other.left) return false
            if (right != other.right) return false

            return true
        }

        // Combines the same four fields that equals compares, so equal anchors hash alike.
        override fun hashCode(): Int {
            var result = top.hashCode()
            result = 31 * result + bottom.hashCode()
            result = 31 * result + left.hashCode()
            result = 31 * result + right.hashCode()
            return result
        }

        override fun toString(): String {
            return "BindingAnchor(top=$top, bottom=$bottom, left=$left, right=$right)"
        }
    }

    /**
     * A single table cell. cellText and cellFontSize hold what the user entered, while the
     * inherited text and fontSize hold what is actually drawn after fitting it into the cell,
     * minus the table's line width.
     */
    class CellLabelParts(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        isFocus: Boolean,
        rotation: Float,
        isMirrorHorizontal: Boolean,
        isMirrorVertical: Boolean,
        isLocked: Boolean,
        text: String,
        fontName: String,
        fontSize: Float,
        charSpacing: Float,
        lineSpacing: Float,
        isBold: Boolean,
        isItalic: Boolean,
        isUnderline: Boolean,
        isInvert: Boolean,
        isVertical: Boolean,
        textAlign: TextAlign,
        cellText: String,
        _cellFontSize: Float,
        isEdit: Boolean,
        tableLabelParts: TableLabelParts,
        cellWidth: Float,
        cellHeight: Float,
        viewModel: LabelEditViewModel,
    ) : TextLabelParts(
        x = x,
        y = y,
        width = width,
        height = height,
        isFocus = isFocus,
        rotation = rotation,
        isMirrorHorizontal = isMirrorHorizontal,
        isMirrorVertical = isMirrorVertical,
        isLocked = isLocked,
        text = text,
        fontName = fontName,
        fontSize = fontSize,
        charSpacing = charSpacing,
        lineSpacing = lineSpacing,
        isBold = isBold,
        isItalic = isItalic,
        isUnderline = isUnderline,
        isInvert = isInvert,
        isVertical = isVertical,
        textAlign = textAlign,
        viewModel = viewModel
    ) {
        /**
         * Cell size in millimetres, set by the table's updateTable. Setting it does not measure
         * the text again; updateCell has to be called for that.
         */
        val cellHeight = Published(cellHeight)

        val cellWidth = Published(cellWidth)

        /**
         * Refers back to the owning table, which updateCell reads for its line width. It is
         * reassigned when a table is duplicated.
         */
        val tableLabelParts = Published(tableLabelParts)

        /**
         * Set by a double tap and cleared by the table's endEditCell or removeFocusCell. While it
         * is true, tapping another cell ends editing instead of moving the focus.
         */
        val isEdit = Published(isEdit)

        override val fontName = Published(fontName) { _: String, _, _ ->
            updateFontName()
            updateCell()
        }

        /**
         * When the value changes, the handler writes back the rounded value, so spacing stays
         * whole before FontUtil receives it as an Int, and then fits the text again.
         */
        override val lineSpacing = Published(lineSpacing) { newValue: Float, oldValue: Float, self ->
            if (oldValue != newValue) {
                self.value = round(newValue)
                updateCell()
            }
        }

        override val charSpacing = Published(charSpacing) { newValue: Float, oldValue: Float, self ->
            if (oldValue != newValue) {
                self.value = round(newValue)
                updateCell()
            }
        }

        override val isVertical = Published(isVertical) { _: Boolean, _, _ ->
            updateCell()
        }

        val cellText = Published(cellText)
        /**
         * The font size the user asked for. updateCell may draw the text smaller to make it fit,
         * and the result is written to fontSize, so this value is kept apart.
         */
        val cellFontSize = Published(_cellFontSize) { newValue: Float, oldValue: Float, self ->
            if (oldValue != newValue) {
                self.value = round(newValue)
                updateCell()
            }
        }

        override fun doubleTapAction() {
            super.doubleTapAction()
            isEdit.value = true
        }

        /**
         * The copy still refers to this cell's table. TableLabelParts.duplicate re-links it to the
         * new table afterwards.
         */
        override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
            val cellLabelParts = CellLabelParts(
                x = x.value,
                y = y.value,
                width = width.value,
                height = height.value,
                isFocus = isFocus.value,
                rotation = rotation.value,
                isMirrorHorizontal = isMirrorHorizontal.value,
                isMirrorVertical = isMirrorVertical.value,
                isLocked = isLocked.value,
                text = text.value,
                fontName = fontName.value,
                fontSize = fontSize.value,
                charSpacing = charSpacing.value,
                lineSpacing = lineSpacing.value,
                isBold = isBold.value,
                isItalic = isItalic.value,
                isUnderline = isUnderline.value,
                isInvert = isInvert.value,
                isVertical = isVertical.value,
                textAlign = textAlign.value,
                cellText = cellText.value,
                _cellFontSize = cellFontSize.value,
                isEdit = isEdit.value,
                tableLabelParts = tableLabelParts.value,
                cellWidth = cellWidth.value,
                cellHeight = cellHeight.value,
                viewModel = viewModel
            )
            // Refreshes the copy's font state right away, because building the copy does not run
            // the fontName handler.
            cellLabelParts.apply {
                updateFontName()
            }
            return cellLabelParts
        }

        /**
         * Works out the text and font size drawn in the cell by fitting cellText into the cell's
         * area less one table line width, converted from millimetres to pixels at the view model's
         * dpi. For example, a 10 mm cell with a 0.5 mm line leaves 9.5 mm. FontUtil returns a
         * pair: the text that can be drawn first, and the font size used second.
         */
        fun updateCell() {
            // An empty cell draws nothing, so measuring is skipped; fontSize keeps its last value.
            if (cellText.value.isEmpty()) {
                text.value = ""
                return
            }

            val width = UnitUtil.MMToPixel(
                cellWidth.value - tableLabelParts.value.lineWidth.value,
                viewModel.dpi.value.toDouble()
            ).toFloat()
            val height = UnitUtil.MMToPixel(
                cellHeight.value - tableLabelParts.value.lineWidth.value,
                viewModel.dpi.value.toDouble()
            ).toFloat()

            val typeface = FontUtil.getTypeface(fontName.value, isBold.value, isItalic.value)
            val result = FontUtil.calcDrawableTextAndFontSize(
                viewModel.context,
                Size(width, height),
                cellText.value,
                cellFontSize.value,
                charSpacing.value.toInt(),
                lineSpacing.value.toInt(),
                isVertical.value,
                typeface,
                viewModel.dpi.value.toDouble()
            )
            text.value = result.first
            fontSize.value = result.second

            // Runs after text and fontSize are both set, so it sees the fitted values.
            updateTextProperty()
        }
    }

    /**
     * Table-wide style handlers, from here down to isVertical, pass each new value on to every
     * cell. Each cell's own handler then fits its text again where it has one.
     */
    override val fontName = Published(fontName) { newValue: String, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.fontName.value = newValue
            }
        }
    }

    /**
     * Cells get the value only in the branch where the new and old values are equal. When they
     * differ, the handler writes the rounded value back into itself instead.
     */
    override val lineSpacing = Published(_lineSpacing) { newValue: Float, oldValue: Float, self ->
        if (oldValue != newValue) {
            self.value = round(newValue)
        } else {
            cellLabelPartsArray.value.forEach {
                it.forEach { parts ->
                    parts.lineSpacing.value = newValue
                }
            }
        }
    }

    /**
     * Sets each cell's requested cellFontSize, not its fontSize, so every cell can still shrink
     * its text on its own to fit.
     */
    override val fontSize = Published(_fontSize) { newValue: Float, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.cellFontSize.value = newValue
            }
        }
    }

    override val charSpacing = Published(_charSpacing) { newValue: Float, oldValue: Float, self ->
        if (oldValue != newValue) {
            self.value = round(newValue)
        } else {
            cellLabelPartsArray.value.forEach {
                it.forEach { parts ->
                    parts.charSpacing.value = newValue
                }
            }
        }
    }

    override val isBold = Published(_isBold) { newValue: Boolean, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.isBold.value = newValue
            }
        }
    }

    override val isItalic = Published(_isItalic) { newValue: Boolean, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.isItalic.value = newValue
            }
        }
    }

    override val isUnderline = Published(_isUnderline) { newValue: Boolean, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.isUnderline.value = newValue
            }
        }
    }

    override val isInvert = Published(_isInvert) { newValue: Boolean, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.isInvert.value = newValue
            }
        }
    }

    override val textAlign = Published(textAlign) { newValue: TextAlign, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.textAlign.value = newValue
            }
        }
    }

    override val isVertical = Published(_isVertical) { newValue: Boolean, _, _ ->
        cellLabelPartsArray.value.forEach {
            it.forEach { parts ->
                parts.isVertical.value = newValue
            }
        }
    }

    /**
     * When the table loses focus, the focused cell is unfocused too and leaves edit mode.
     */
    override val isFocus = Published(isFocus) { isFocus: Boolean, _, _ ->
        if (!isFocus) {
            removeFocusCell()
        }
    }

    /**
     * Rounds the border width to one decimal, for example 0.34 becomes round(3.4) / 10 = 0.3.
     * Every cell is then fitted again, because the border width is taken out of each cell's usable
     * area.
     */
    val lineWidth = Published(_lineWidth) { newValue: Float, oldValue: Float, self ->
        if (oldValue != newValue) {
            self.value = round(newValue * 10) / 10f
            updateCell()
        }
    }

    /**
     * Serves both axes: rows pass rowOffsets, y and height, and columns pass colOffsets, x and
     * width. The bound edges are chosen by index. Index 0 runs from the table's own position to
     * the first offset, or to the full length if there are no offsets. A middle index runs from
     * offsets[i - 1] to offsets[i]. The last index runs from offsets[i - 1] to the full length.
     * Each Published gets the matching change handler, built with the same min and max lengths.
     */
    private fun createVerticalBindingAnchor(
        selectedIndex: Int,
        offsets: Published<List<Float>>,
        positionY: Published<Float>,
        length: Published<Float>,
        minLength: Float,
        maxLength: Float
    ): Pair<Published<Float>, Published<Float>> {

        val top: Published<Float>
        val bottom: Published<Float>

        when {
            selectedIndex == 0 -> {
                top = positionY.let {
                    return@let Published(
                        it.value,
                        null,
                        CreateVerticalBindingAnchor1(
                            offsets,
                            length,
                            minLength,
                            maxLength,
                            it
                        )
                    )
                }
                bottom = if (offsets.value.isNotEmpty()) {
                    offsets.let {
                        return@let Published(
                            it.value[0],
                            null,
                            CreateVerticalBindingAnchor2(it, maxLength, minLength, length)
                        )
                    }
                } else {
                    length.let {
                        Published(
                            it.value,
                            null,
                            CreateVerticalBindingAnchor3(it, maxLength, minLength)
                        )
                    }
                }
            }

            // Because offsets hold one fewer entry than there are rows, this branch covers the
            // interior rows and the else branch covers only the last one.
            selectedIndex < offsets.value.size -> {
                top = offsets.let {
                    Published(
                        it.value[selectedIndex - 1],
                        null,
                        CreateVerticalBindingAnchor4(selectedIndex, it, minLength, maxLength, length)
                    )
                }
                bottom = offsets.let {
                    Published(
                        it.value[selectedIndex],
                        null,
                        CreateVerticalBindingAnchor5(
                            selectedIndex,
                            it,
                            minLength,
                            maxLength,
                            length
                        )
                    )
                }
            }

            else -> {
                top = offsets.let {
                    Published(
                        it.value[selectedIndex - 1],
                        null,
                        CreateVerticalBindingAnchor6(selectedIndex, it, minLength, length, maxLength)
                    )
                }
                bottom = length.let {
                    Published(
                        it.value,
                        null,
                        CreateVerticalBindingAnchor7(offsets, minLength, maxLength, length)
                    )
                }
            }
        }
        return Pair(top, bottom)
    }

    /**
     * Rescales segment lengths so their sum reaches sizeMax while no segment drops below minValue.
     * Each pass multiplies by a factor and clamps, then sets the factor to sizeMax divided by the
     * new sum, and stops once that factor is within 0.1% of 1. For example, [2, 18] going from 20
     * to 10 with a minimum of 1.8 gives [1.8, 9], then [1.8, 8.33], [1.8, 8.22] and [1.8, 8.204].
     * The loop only ends when sizeMax is at least the number of segments times minValue, which the
     * anchor overrides below enforce.
     */
    private fun fitSplitOffsetsToTable(
        splitOffsets: List<Float>,
        sizeMax: Float,
        sizeMin: Float,
        minValue: Float,
    ): List<Float> {
        // Starts from the plain ratio of new size to old size, so a resize without clamping is
        // done in one pass.
        var baseSizeAll = sizeMax / sizeMin
        var updateOffsets = splitOffsets

        // Rescale repeatedly until the clamped offsets sum to the target size
        while (true) {
            val resizeOffsets = updateOffsets.map { max(it * baseSizeAll, minValue) }
            baseSizeAll = sizeMax / resizeOffsets.sum()
            if (baseSizeAll > 1.001f || baseSizeAll < 0.999f) {
                updateOffsets = resizeOffsets
            } else {
                updateOffsets = resizeOffsets
                break
            }
        }
        return updateOffsets
    }

    /**
     * A new column copies the last column's width, so the table would become width + (width - last
     * offset) wide. That must stay within 1000, with at most 10 columns. With no offsets the
     * single column is the whole width, so the width doubles.
     */
    private fun isEnableAddCol(): Boolean {
        if (numCols.value >= 10) return false
        val width = width.value
        val widthMax1Cell = colOffsets.value.lastOrNull() ?: 0f
        if (width + (width - widthMax1Cell) > 1000f) return false

        return true
    }

    /**
     * Same check as for columns, except that the grown height is capped at 100.
     */
    private fun isEnableAddRow(): Boolean {
        if (numRows.value >= 10) return false
        val height = height.value
        val heightMax1Cell = rowOffsets.value.lastOrNull() ?: 0f
        if (height + (height - heightMax1Cell) > 100f) return false

        return true
    }

    private fun isEnableDeleteCol(): Boolean {
        if (numCols.value <= 1) return false
        return true
    }

    private fun isEnableDeleteRow(): Boolean {
        if (numRows.value <= 1) return false
        return true
    }

    /**
     * Turns segment lengths back into interior offsets by running sums and drops the final sum,
     * which equals the total length. For example, [10, 20, 30] gives [10, 30, 60] and then [10,
     * 30].
     */
    private fun joinOffsets(splitOffsets: List<Float>): List<Float> {
        val updateOffsets = mutableListOf<Float>()
        var sumSplit = 0f
        splitOffsets.forEach {
            sumSplit += it
            updateOffsets += sumSplit
        }
        return updateOffsets.dropLast(1)
    }

    /**
     * Clears the cell's focus and edit flags before letting go of the reference, because after
     * that point it can no longer be reached.
     */
    private fun removeFocusCell() {
        isFocusCell.value = false
        focusCell.value?.isFocus?.value = false
        focusCell.value?.isEdit?.value = false
        focusCell.value = null
    }

    /**
     * Turns interior offsets into segment lengths, with the last segment running to length. For
     * example, length 60 with [10, 30] gives [10, 20, 30]. The result always has one more entry
     * than offsets.
     */
    private fun splitOffsets(
        length: Float,
        offsets: List<Float>,
    ): List<Float> {
        val allOffsets = mutableListOf<Float>()
        var offsetStart = 0f
        offsets.forEach { offset ->
            allOffsets += offset - offsetStart
            offsetStart = offset
        }
        allOffsets += length - offsetStart
        return allOffsets.toList()
    }

    fun addCol() {
        if (!isEnableAddCol()) return
        // The old width and height are saved before the width changes, because the mirror shift,
        // the new offset and updatePivot all need the old values.
        numCols.value += 1
        oldWidth.value = width.value
        oldHeight.value = height.value
        // The new column is as wide as the current last column.
        width.value =
            width.value + (width.value - (colOffsets.value.lastOrNull() ?: 0f))
        // The old full width becomes the divider in front of the new last column.
        colOffsets.value = colOffsets.value.toMutableList().apply { add(oldWidth.value) }.toList()

        // When mirrored, the table grows toward the leading side, so x moves back by the added
        // width.
        if (isMirrorHorizontal.value) {
            x.value = x.value - (width.value - oldWidth.value)
        }

        // add cell table
        cellLabelPartsArray.value = cellLabelPartsArray.value.toMutableList()
            .also { cellLabelPartsArray ->
                for (i in 0 until cellLabelPartsArray.size) {
                    cellLabelPartsArray[i] = cellLabelPartsArray[i]
                        .toMutableList()
                        .apply {
                            // The new cell starts at zero position and width, and updateTable
                            // below gives it its real geometry. Its height is taken from the row's
                            // first cell.
                            add(
                                cellLabelPartsFactory.create(
                                    tableLabelParts = this@TableLabelParts,
                                    viewModel = viewModel,
                                    x = 0f,
                                    y = 0f,
                                    cellWidth = 0f,
                                    cellHeight = cellLabelPartsArray[i].firstOrNull()?.cellHeight?.value
                                        ?: height.value,
                                )
                            )
                        }
                        .toList()
                }
            }.toList()

        updatePivot(
            Anchor.BottomTrailing.mirror(isMirrorHorizontal.value, isMirrorVertical.value),
            oldWidth.value,
            oldHeight.value
        )

        // update cell table position & size
        updateTable()
    }

    fun addFocusCell(cellLabelParts: CellLabelParts) {
        if (focusCell.value?.isEdit?.value == true) {
            viewModel.tapMargin()
            return
        }
        isFocusCell.value = true
        focusCell.value?.isFocus?.value = false
        cellLabelParts.isFocus.value = true
        focusCell.value = cellLabelParts
        viewModel.addFocus(this@TableLabelParts)
    }

    fun addRow() {
        if (!isEnableAddRow()) return
        numRows.value += 1
        oldWidth.value = width.value
        oldHeight.value = height.value
        height.value =
            height.value + (height.value - (rowOffsets.value.lastOrNull() ?: 0f))
        // The old full height becomes the divider above the new bottom row.
        rowOffsets.value = rowOffsets.value.toMutableList().apply { add(oldHeight.value) }.toList()

        if (isMirrorVertical.value) {
            y.value = y.value - (height.value - oldHeight.value)
        }

        // add cell table
        val newRow = mutableListOf<CellLabelParts>()
        (0 until numCols.value).forEach {
            // Every new cell gets the added height, which is the height of the previous last row.
            newRow += cellLabelPartsFactory.create(
                tableLabelParts = this@TableLabelParts,
                viewModel = viewModel,
                x = 0f,
                y = 0f,
                cellWidth = 0f,
                cellHeight = height.value - oldHeight.value
            )
        }
        cellLabelPartsArray.value = cellLabelPartsArray.value.toMutableList().apply {
            add(newRow)
        }.toList()

        updatePivot(
            Anchor.BottomTrailing.mirror(isMirrorHorizontal.value, isMirrorVertical.value),
            oldWidth.value,
            oldHeight.value
        )

        // update cell table position & size
        updateTable()
    }

    /**
     * Ignores the minimum height passed in and uses 1.8 per row instead, so the table can never
     * get too small for fitSplitOffsetsToTable to give every row its 1.8 minimum.
     */
    override fun bottomAnchorVertical(
        locationY: Float,
        minHeight: Float,
        maxHeight: Float,
    ) {
        super.bottomAnchorVertical(
            locationY = locationY,
            minHeight = numRows.value * 1.8f,
            maxHeight = maxHeight
        )
    }

    fun deleteCol() {
        if (!isEnableDeleteCol()) return
        numCols.value -= 1
        oldWidth.value = width.value
        oldHeight.value = height.value
        // The table shrinks to its last divider, which removes the last column. isEnableDeleteCol
        // makes sure at least two columns, and so at least one offset, exist.
        width.value = (colOffsets.value.lastOrNull() ?: height.value)

        if (isMirrorHorizontal.value) {
            // With a smaller width the difference is negative, so a mirrored table moves x forward
            // and keeps its far edge in place.
            x.value = x.value - (width.value - oldWidth.value)
        }

        // delete cell table
        colOffsets.value = colOffsets.value.toMutableList().dropLast(1).toList()
        cellLabelPartsArray.value = cellLabelPartsArray.value.toMutableList()
            .also { cellLabelPartsArray ->
                for (i in 0 until cellLabelPartsArray.size) {
                    cellLabelPartsArray[i] =
                        cellLabelPartsArray[i].toMutableList().dropLast(1).toList()
                }
            }.toList()

        updatePivot(
            Anchor.BottomTrailing.mirror(isMirrorHorizontal.value, isMirrorVertical.value),
            oldWidth.value,
            oldHeight.value
        )

        // update cell table position & size
        updateTable()
    }

    fun deleteRow() {
        if (!isEnableDeleteRow()) return
        numRows.value -= 1
        oldWidth.value = width.value
        oldHeight.value = height.value
        // The table shrinks to its last divider, which removes the bottom row.
        height.value = (rowOffsets.value.lastOrNull() ?: height.value)

        if (isMirrorVertical.value) {
            y.value = y.value - (height.value - oldHeight.value)
        }

        // delete cell table
        rowOffsets.value = rowOffsets.value.toMutableList().dropLast(1)
        cellLabelPartsArray.value = cellLabelPartsArray.value.toMutableList().dropLast(1)

        updatePivot(
            Anchor.BottomTrailing.mirror(isMirrorHorizontal.value, isMirrorVertical.value),
            oldWidth.value,
            oldHeight.value
        )

        // update cell table position & size
        updateTable()
    }

    /**
     * The new table is built with an empty cell grid and no focus cell, and is then filled with
     * copies of the cells. Each copy is pointed at the new table rather than this one, and the
     * copy of the focused cell becomes the new focus cell.
     */
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        val tableLabelParts = TableLabelParts(
            x = x.value,
            y = y.value,
            width = width.value,
            height = height.value,
            isFocus = isFocus.value,
            rotation = rotation.value,
            isMirrorHorizontal = isMirrorHorizontal.value,
            isMirrorVertical = isMirrorVertical.value,
            isLocked = isLocked.value,
            text = text.value,
            fontName = fontName.value,
            _fontSize = fontSize.value,
            _charSpacing = charSpacing.value,
            _lineSpacing = lineSpacing.value,
            _isBold = isBold.value,
            _isItalic = isItalic.value,
            _isUnderline = isUnderline.value,
            _isInvert = isInvert.value,
            _isVertical = isVertical.value,
            textAlign = textAlign.value,
            numRows = numRows.value,
            numCols = numCols.value,
            rowOffsets = rowOffsets.value,
            colOffsets = colOffsets.value,
            cellTextLabelParts = emptyList(),
            focusCell = null,
            isFocusCell = isFocusCell.value,
            _lineWidth = lineWidth.value,
            viewModel = viewModel
        )

        // copy every cell and re-link it to the new table
        val newCellLabelPartsArray = mutableListOf<List<CellLabelParts>>()
        var newFocusCell: CellLabelParts? = null
        cellLabelPartsArray.value.forEach { cells ->
            val newCells = mutableListOf<CellLabelParts>()
            cells.forEach { cell ->
                val newCell = cell.duplicate(viewModel) as? CellLabelParts
                    ?: cellLabelPartsFactory.create(
                        tableLabelParts = tableLabelParts,
                        viewModel = viewModel,
                        x = cell.x.value,
                        y = cell.y.value,
                        cellWidth = cell.cellWidth.value,
                        cellHeight = cell.cellWidth.value
                    )
                newCell.tableLabelParts.value = tableLabelParts
                newCells += newCell
                if (cell == focusCell.value) {
                    newFocusCell = newCell
                }
            }
            newCellLabelPartsArray += newCells
        }
        tableLabelParts.cellLabelPartsArray.value = newCellLabelPartsArray.toList()
        tableLabelParts.focusCell.value = newFocusCell
        return tableLabelParts
    }

    override fun isEmpty(): Boolean = false

    /**
     * Widened by half the border width on every side, so the frame that is rotated includes the
     * whole border stroke.
     */
    override val rotateRect: Rect
        get() = Rect(
            packPoint(
                x.value - lineWidth.value / 2,
                y.value - lineWidth.value / 2
            ), Size(
                width.value + lineWidth.value, height.value + lineWidth.value
            )
        ).rotateRect(rotation.value)

    /**
     * Finds the focused cell's row and column from its place in the flattened row-major grid. For
     * example, with 3 columns, index 7 is row 2, column 1. Edges are bound only on an axis with
     * more than one row or column; with no focus cell, or one not in the grid, all four edges stay
     * at zero.
     */
    fun getBindingAnchor(): BindingAnchor {
        var bindingTop = Published(0f)
        var bindingBottom = Published(0f)
        var bindingLeft = Published(0f)
        var bindingRight = Published(0f)

        focusCell.value?.let { focusCell ->
            val indexFocusCell =
                cellLabelPartsArray.value.flatten().indexOfFirst { it == focusCell }
            if (indexFocusCell == -1) return@let

            val rowFocusCell = indexFocusCell / numCols.value
            val colFocusCell = indexFocusCell % numCols.value

            if (1 < numRows.value) {
                // The largest the focused row can get is 100 minus the other rows' heights, which
                // matches the 100 cap on table height in isEnableAddRow.
                val splitAllOffsets = splitOffsets(height.value, rowOffsets.value).toMutableList()

                splitAllOffsets.removeAt(rowFocusCell)
                val maxLengthNoResizeRow = 100 - splitAllOffsets.sum()

                val (top, bottom) = createVerticalBindingAnchor(
                    rowFocusCell, rowOffsets, y, height,
                    1.8f, maxLengthNoResizeRow
                )
                bindingTop = top
                bindingBottom = bottom
            }

            if (1 < numCols.value) {
                val splitAllOffsets = splitOffsets(width.value, colOffsets.value).toMutableList()

                splitAllOffsets.removeAt(colFocusCell)
                // Columns use the same rule with the 1000 width cap from isEnableAddCol.
                val maxLengthNoResizeRow = 1000 - splitAllOffsets.sum()

                val (left, right) = createVerticalBindingAnchor(
                    colFocusCell, colOffsets, x, width,
                    1.8f, maxLengthNoResizeRow
                )
                bindingLeft = left
                bindingRight = right
            }
        }

        return BindingAnchor(bindingTop, bindingBottom, bindingLeft, bindingRight)
    }

    /**
     * Leading and trailing resizes keep each column at least 1.8 wide, just as the vertical
     * anchors do for rows.
     */
    override fun leadingAnchorHorizontal(
        locationX: Float,
        minWidth: Float,
        maxWidth: Float,
    ) {
        super.leadingAnchorHorizontal(
            locationX = locationX,
            minWidth = numCols.value * 1.8f,
            maxWidth = maxWidth
        )
    }

    override fun trailingAnchorHorizontal(
        locationX: Float,
        minWidth: Float,
        maxWidth: Float,
    ) {
        super.trailingAnchorHorizontal(
            locationX = locationX,
            minWidth = numCols.value * 1.8f,
            maxWidth = maxWidth
        )
    }

    override fun topAnchorVertical(
        locationY: Float,
        minHeight: Float,
        maxHeight: Float,
    ) {
        super.topAnchorVertical(
            locationY = locationY,
            minHeight = numRows.value * 1.8f,
            maxHeight = maxHeight
        )
    }

    /**
     * Fits the text of every cell again. updateTable changes only sizes, so this has to follow it
     * before the new sizes show up in the text.
     */
    fun updateCell() {
        cellLabelPartsArray.value.apply {
            forEach {
                it.forEach { cellLabelParts ->
                    cellLabelParts.updateCell()
                }
            }
        }
    }

    /**
     * Adds 0 and the full length around the interior offsets, so that cell i spans entries i to i
     * + 1. For example, width 60 with [10, 30] gives [0, 10, 30, 60], so column 1 has x = 10 and
     * width 20. Positions are relative to the table's own origin.
     */
    fun updateTable() {
        val allCols = colOffsets.value.toMutableList().apply {
            add(0, 0f)
            add(width.value)
        }
        val allRow = rowOffsets.value.toMutableList().apply {
            add(0, 0f)
            add(height.value)
        }
        cellLabelPartsArray.value.forEachIndexed { y: Int, cellsArray ->
            cellsArray.forEachIndexed { x: Int, cellLabelParts ->
                cellLabelParts.x.value = allCols[x]
                cellLabelParts.y.value = allRow[y]
                cellLabelParts.cellWidth.value = allCols[x + 1] - allCols[x]
                cellLabelParts.cellHeight.value = allRow[y + 1] - allRow[y]
            }
        }
    }

    /**
     * The old size must be read before the base resize changes it, because that old size is both
     * the length the segments were split from and the base of the first scale factor.
     */
    override fun resizeAction(value: Offset, anchor: Anchor) {

        val oldWidth = width.value
        val oldHeight = height.value

        labelPartsResizeAction(value, anchor)

        val tableSplitRowOffsets = splitOffsets(oldHeight, rowOffsets.value)
        val tableSplitColOffsets = splitOffsets(oldWidth, colOffsets.value)
        val updateRowOffsets = fitSplitOffsetsToTable(
            splitOffsets = tableSplitRowOffsets,
            sizeMax = height.value,
            sizeMin = oldHeight,
            minValue = 1.8f
        )
        val updateColOffsets = fitSplitOffsetsToTable(
            splitOffsets = tableSplitColOffsets,
            sizeMax = width.value,
            sizeMin = oldWidth,
            minValue = 1.8f
        )
        rowOffsets.value = joinOffsets(updateRowOffsets)
        colOffsets.value = joinOffsets(updateColOffsets)

        // update cell table position & size
        updateTable()
    }

    override fun updateFrameSize(anchor: Anchor) {
    }

    /**
     * Cell text is fitted once, when the resize ends, not on every resize step.
     */
    override fun resizeEnd(anchor: Anchor) {
        labelPartsResizeEnd(anchor)
        updateCell()
    }

    override fun endEdit(needRemoveFocus: Boolean) {
        // The cell path is taken when a cell is focused and is either editing or has no cell
        // object, since a null edit flag is not false. Only when no cell is focused, or the
        // focused cell is not editing, does the table end its own editing.
        if (isFocusCell.value && focusCell.value?.isEdit?.value != false) {
            endEditCell()
            return
        }
        labelPartsEndEdit(needRemoveFocus)
    }

    /**
     * A cell whose text still has characters after stripNewlines keeps its focus and only leaves
     * edit mode. Text that is blank after stripNewlines is cleared and the cell loses focus.
     */
    fun endEditCell() {
        val cellText = focusCell.value?.cellText?.value?.stripNewlines()
        if (focusCell.value != null && !cellText.isNullOrEmpty()) {
            focusCell.value?.isEdit?.value = false
            return
        }
        focusCell.value?.cellText?.value = ""
        removeFocusCell()
    }
}
