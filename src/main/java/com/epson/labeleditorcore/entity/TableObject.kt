/*
 * Models a table whose cells are separate text objects stored row by row. The document-based
 * constructor makes one text object per cell, then gives each cell a box relative to the table,
 * taken from the row and column offsets or from an even split. createImage draws the grid lines
 * and the text of each drawable cell into a bitmap padded by a fixed margin, then hands that
 * bitmap to effect. validation clamps the row and column counts into 1 to 10.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1

import app.text.TextUtils2
import app.text.offsetOf as packedOffset

class TableObject : TextObjectBase, BinarizationInterface, ValidationInterface {

    /**
     * The cell at row r, column c is at index r * numCols + c in textObjects, which is the same
     * order as the document's text parts.
     */
    var numRows = 0
    var numCols = 0
    var textObjects = emptyArray<TextObject>()
    /**
     * Offsets are boundaries measured from the table's top and left. Entry k is the far edge of
     * row or column k, and the last row or column runs to the table edge, so numRows - 1 and
     * numCols - 1 entries are read.
     */
    var rowOffsets = emptyArray<Float>()
    var colOffsets = emptyArray<Float>()
    var borderStyle = LineOption()
    var textOption = TextOption()

    constructor(
        numRows: Int,
        numCols: Int,
        colOffsets: Array<Float>,
        rowOffsets: Array<Float>,
        xMM: Double,
        yMM: Double,
        widthMM: Double,
        heightMM: Double
    ) : super(ObjectType.tableType, xMM, yMM, widthMM, heightMM) {
        // This constructor leaves textObjects empty and computes no cell boxes.
        this.numRows = numRows
        this.numCols = numCols
        this.colOffsets = colOffsets
        this.rowOffsets = rowOffsets
    }

    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        numRows: Int,
        numCols: Int,
        borderStyle: DocumentV1.Drawable.FigureParts.LineStyle,
        colOffsets: Array<Float>,
        rowOffsets: Array<Float>,
        textOption: DocumentV1.Drawable.TextParts.TextProperty,
        textParts: Array<DocumentV1.Drawable.TextParts>
    ) : super(ObjectType.tableType, blockInfo) {
        this.numRows = numRows
        this.numCols = numCols
        this.borderStyle = LineOption(borderStyle)
        this.colOffsets = colOffsets
        this.rowOffsets = rowOffsets
        this.textOption = TextOption(textOption)

        this.textObjects = emptyArray()
        // Reads text parts in row-major order, so at least numRows * numCols of them must be
        // present. A missing text option falls back to a default TextProperty.
        if (textParts.isNotEmpty()) {
            if (numRows > 0) {
                for (row in 0..<numRows) {
                    for (col in 0..<numCols) {
                        val textPart = textParts[row * numCols + col]
                        // Each cell starts with the table's own block info, and setTextBlockInfo
                        // replaces it afterwards with the cell's box.
                        this.textObjects += TextObject(
                            blockInfo,
                            textPart.textOption ?: DocumentV1.Drawable.TextParts.TextProperty(),
                            textPart.text
                        )
                    }
                }
            }
        }
        if (textObjects.isNotEmpty()) {
            setTextBlockInfo()
        }
    }

    private fun setTextBlockInfo() {
        // Cell boxes are relative to the table, start at 0, and use the span between the table's
        // two corner points.
        val textAreaWidth = blockInfo.points[1].x - blockInfo.points[0].x
        val textAreaHeight = blockInfo.points[1].y - blockInfo.points[0].y
        var defaultCellWidth = (textAreaWidth / numCols).toFloat()
        // Without offsets, the cells share the area evenly. A height of 25 over 2 rows gives a row
        // height of 12.5, and row 1 starts at 12.5.
        var defaultCellHeight = (textAreaHeight / numRows).toFloat()

        for (row in 0..<numRows) {
            // Without row offsets the top is the row index times the cell height
            var top = defaultCellHeight * row
            var height = defaultCellHeight
            if (rowOffsets.isNotEmpty()) {
                // With offsets [10, 25] on a table 40 high, the three rows get top 0 and height
                // 10, top 10 and height 15, and top 25 with the remaining height of 15.
                if (row > 0) {
                    top = rowOffsets[row - 1]
                    if (row < numRows - 1) {
                        height = rowOffsets[row] - top
                    } else {
                        height = (blockInfo.points[1].y.toFloat() - blockInfo.points[0].y.toFloat()) - rowOffsets[row - 1]
                    }
                } else {
                    height = rowOffsets[row]
                }
            }

            for (col in 0..<numCols) {
                var left = col * defaultCellWidth
                var width = defaultCellWidth
                // Columns follow the same rule as rows.
                if (colOffsets.isNotEmpty()) {
                    if (col > 0) {
                        left = colOffsets[col - 1]
                        if (col < numCols - 1) {
                            width = colOffsets[col] - left
                        } else {
                            width =
                                (blockInfo.points[1].x.toFloat() - blockInfo.points[0].x.toFloat()) - colOffsets[col - 1]
                        }
                    } else {
                        width = colOffsets[col]
                    }
                }

                textObjects[row * numCols + col].blockInfo = BlockInfo(
                    arrayOf(
                        Position(left.toDouble(), top.toDouble()),
                        Position((left + width).toDouble(), (top + height).toDouble())
                    )
                )
            }
        }
    }

    fun createImage(context :Context,canvas: Canvas, dpi: Double) {
        rect = rectPixel(dpi)
        // Every side is padded by the 50 mm margin in pixels plus half the border width. The
        // widened rectangle replaces rect and is used later for effect.
        val margin = UnitUtil.MMToPixel(50.0, dpi).toFloat()
        val bw = UnitUtil.MMToPixel(borderStyle.width, dpi).toFloat()


        rect = Rect(
            rect.left - (bw / 2) - margin,
            rect.top - (bw / 2) - margin,
            rect.right + (bw / 2) + margin,
            rect.bottom + (bw / 2) + margin
        )

        val rectWithMargin = this.rect
        val bufferedImage = Bitmap.createBitmap(
            (rectWithMargin.right - rectWithMargin.left).toInt(),
            (rectWithMargin.bottom - rectWithMargin.top).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val tableCanvas = Canvas(bufferedImage)

        // 表の罫線を作成
        var lines: Array<LineObject> = arrayOf()

        // Grid lines are placed relative to the table and shifted by half the border width.
        // Horizontal lines span the table width plus one border width.
        var width = (blockInfo.points[1].x - blockInfo.points[0].x) + borderStyle.width
        var positions: Array<Position>
        // Stepping by numCols visits the first cell of each row, which gives one line along the
        // top of every row.
        for (i in 0..<numCols * numRows step numCols) {
            positions = arrayOf(
                Position(0.0, textObjects[i].blockInfo.points[0].y + borderStyle.width / 2),
                Position(width, textObjects[i].blockInfo.points[0].y + borderStyle.width / 2)
            )
            lines+=LineObject(borderStyle, positions)
        }

        // One more line closes the bottom edge, so a table with 2 rows gets 3 horizontal lines.
        var height = blockInfo.points[1].y - blockInfo.points[0].y
        positions = arrayOf(
            Position(0.0, height + borderStyle.width / 2),
            Position(width, height + borderStyle.width / 2)
        )
        lines+=LineObject(borderStyle, positions)
        // The cells of the first row give each column's left edge, and a final line closes the
        // right edge, so 3 columns give 4 vertical lines.
        for (i in 0..<numCols) {
            positions = arrayOf(
                Position(textObjects[i].blockInfo.points[0].x + borderStyle.width / 2, 0.0),
                Position(
                    textObjects[i].blockInfo.points[0].x + borderStyle.width / 2,
                    height + borderStyle.width / 2
                )
            )
            lines+=LineObject(borderStyle, positions)
        }
        positions = arrayOf(
            Position(
                (blockInfo.points[1].x - blockInfo.points[0].x) + borderStyle.width / 2,
                0.0
            ),
            Position(
                (blockInfo.points[1].x - blockInfo.points[0].x) + borderStyle.width / 2,
                height + borderStyle.width / 2
            )
        )
        lines+=LineObject(borderStyle, positions)
        for (line in lines) {
            // Each line is drawn offset by the pixel margin so that the grid sits inside the
            // padding.
            line.createImage(tableCanvas, dpi, packedOffset(margin, margin))
        }

        // Text size is fitted at the view DPI taken from the context, while the drawing itself
        // uses the output dpi.
        val defaultDpi = calculateViewDpi(context)

        //各テキストオブジェクトを作成し、表のCanvasに描画する
        textObjects.forEach { textObject ->
            if (textObject.text.isNotEmpty() || textObject.textOption.fontInfo.invert) {
                // A cell is drawn only when it has text or its font is set to invert. The fitting
                // area is the cell minus one border width, in pixels at the view DPI.
                val actualTextRect = Size(
                    UnitUtil.MMToPixel(
                        textObject.blockInfo.width - borderStyle.width,
                        defaultDpi
                    ).toFloat(),
                    UnitUtil.MMToPixel(
                        textObject.blockInfo.height - borderStyle.width,
                        defaultDpi
                    ).toFloat()
                )
                val typeface = FontUtil.getTypeface(
                    textObject.textOption.fontInfo.fontName,
                    textObject.textOption.fontInfo.bold,
                    textObject.textOption.fontInfo.italic
                )
                // テキストサイズを決める
                val (drawableText, fontSize) = FontUtil.calcDrawableTextAndFontSize(
                    context,
                    actualTextRect,
                    textObject.text,
                    textObject.textOption.fontInfo.fontSize,
                    textObject.textOption.charSpacing.toInt(),
                    textObject.textOption.lineSpacing.toInt(),
                    textObject.textOption.vertical,
                    typeface,
                    defaultDpi
                )

                // The fitted font size is set on a copy of the cell's text option, and the
                // temporary text object below uses that copy.
                val newTextOption = textObject.textOption.copy()
                newTextOption.fontInfo.fontSize = fontSize

                val textBlockInfo = BlockInfo(
                    arrayOf(
                        textObject.blockInfo.points[0],
                        textObject.blockInfo.points[1]
                    )
                )
                textBlockInfo.rotation = textObject.blockInfo.rotation
                textBlockInfo.flipped = textObject.blockInfo.flipped
                textBlockInfo.flopped = textObject.blockInfo.flopped
                // The output dpi is recorded on the stored cell, not on the temporary object.
                textObject.dpi = dpi

                val x = textBlockInfo.points[0].x
                val y = textBlockInfo.points[0].y
                val w = textBlockInfo.points[1].x - textBlockInfo.points[0].x
                val h = textBlockInfo.points[1].y - textBlockInfo.points[0].y

                // The text box moves in by one border width on the left and top and shrinks by the
                // same amount, so a cell from 0 to 20 with border 1 gives x 1 and width 19.
                val blockX = x + borderStyle.width
                val blockY = y + borderStyle.width
                val blockW = w - borderStyle.width
                val blockH = h - borderStyle.width

                // Adding 50.0 matches the 50.0 behind the pixel margin, so the text lines up with
                // the grid lines drawn at that offset; x 1 becomes 51.
                val textObj = TextObject(
                    drawableText,
                    blockX + (50.0),
                    blockY + (50.0),
                    blockW,
                    blockH
                )
                textObj.textOption = newTextOption
                // prepare runs before createCellImage, which draws onto the table bitmap using the
                // border width in pixels.
                textObj.prepare(0.0, 0.0)
                textObj.createCellImage(context, tableCanvas, bw, dpi)
            }
        }
        // The placement uses the bitmap's own size, which toInt truncated, so it matches the
        // bitmap's pixels.
        effect(
            bufferedImage,
            Rect(
                packedOffset(rectWithMargin.left, rectWithMargin.top),
                Size(bufferedImage.width.toFloat(), bufferedImage.height.toFloat())
            ),
            canvas
        )
    }

    override fun getMaxX(
        page: Int,
        columnData: ColumnData?,
        dpi: Double,
        minY: Double,
        maxY: Double,
        horizontalMargin: Double,
        context: Context
    ): Double {
        // As with a rectangle, the block grows by half the border width on each side before
        // rotating. Only bounds that overlap the open band between minY and maxY report an edge.
        val rect = Rect(
            packedOffset(
                (blockInfo.positionX - (borderStyle.width / 2)).toFloat(),
                (blockInfo.positionY - (borderStyle.width / 2)).toFloat()
            ),
            Size(
                (borderStyle.width + blockInfo.width).toFloat(),
                (borderStyle.width + blockInfo.height).toFloat()
            )
        )

        val rotateRect = rect.rotateRect(-blockInfo.rotation)
        if (rotateRect.maxY > minY && rotateRect.minY < maxY) {
            return rotateRect.maxX - horizontalMargin
        }
        return 0.0
    }

    override fun isNeedBinarization(): Boolean {
        var needBinarization = false

        // map is used only for its side effect. One cell with emoji text flags the whole table,
        // and an empty table reports false.
        textObjects.map { textObject ->
            if (TextUtils2.containsEmoji(textObject.text)) {
                needBinarization = true
            }
        }

        return needBinarization
    }

    override fun validation(): Boolean {
        var valid = true

        // Out-of-range counts are clamped in place and reported as invalid, so 12 columns become
        // 10 and 0 rows become 1, but the call still returns false.
        if (numCols < 1 || numCols > 10) {
            valid = false
            numCols = minOf(maxOf(1,numCols),10)
        }

        if (numRows < 1 || numRows > 10) {
            valid = false
            numRows = minOf(maxOf(1,numRows),10)
        }

        // borderStyle.validation() runs on every call, after the counts are clamped.
        return borderStyle.validation() && valid
    }
}
