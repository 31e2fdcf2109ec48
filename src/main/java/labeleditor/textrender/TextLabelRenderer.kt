/*
 * Draws a text label part on a Compose Canvas whose size comes from the part's millimetre width
 * and height. It reads every style value from the part's state. While text is being typed, it also
 * works out the frame of the line under input and stores it in the view model. Vertical text is
 * drawn one character at a time: each glyph goes into its own bitmap, which is rotated by -90
 * degrees. Horizontal text is drawn line by line, and each line is cut by a binary search using
 * FontFitPredicate. While the focused part is being resized or a slider moves, only a plain black
 * or white box is shown.
 */
package labeleditor.textrender

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.text.TextPaint

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.BinarySearchUtil
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

import app.text.dpToPx as DPtoPixel
import app.text.pxToDp as PixelToDP
import app.text.graphemeCount as characterCount
import app.text.splitGraphemes as characters
import app.text.truncateByGraphemes as prefix

import kotlin.math.max
import kotlin.math.min

/**
 * Must run inside composition because it uses remember and LocalContext. Composing it can write
 * lineTextRect and isInputText on the view model as a side effect.
 */
@Composable
fun drawTextLabelParts(textLabelParts: TextLabelParts) {

    val context = LocalContext.current
    val dpi = textLabelParts.viewModel.dpi.stateValue
    val width = UnitUtil.MMToPixel(textLabelParts.width.stateValue, dpi).toFloat()
    val height = UnitUtil.MMToPixel(textLabelParts.height.stateValue, dpi).toFloat()
    val text = textLabelParts.text.stateValue
    val textAlign = textLabelParts.textAlign.stateValue
    val drawFontSize = textLabelParts.drawFontSize.stateValue
    val isInvert = textLabelParts.isInvert.stateValue
    val isUnderline = textLabelParts.isUnderline.stateValue
    val isVertical = textLabelParts.isVertical.stateValue
    val lineSpacing = textLabelParts.lineSpacing.stateValue
    val charSpacing = textLabelParts.charSpacing.stateValue
    // These limits are in millimetres and go through UnitUtil.MMToPixel at the current dpi.
    // lineWidthMax caps how wide a line may be measured. charHeightMax caps how far successive
    // lines may advance.
    val lineWidthMax = 1000.0
    val charHeightMax = 100.0

    // データ更新の検知用
    var prevText by remember { mutableStateOf(text) }
    val typeface =  textLabelParts.typeface.stateValue


    // 入力中の行の枠を更新
    if (textLabelParts.viewModel.isActiveTextField.stateValue && (prevText != text) && (textLabelParts.text.stateValue.isNotEmpty()) && (textLabelParts.viewModel.labelPartsRect.stateValue != Rect.zero) && textLabelParts !is TableLabelParts.CellLabelParts) {
        // inputLineNumber counts from 1, and the index is clamped to the existing lines. For
        // "ab\ncd", inputLineNumber 5 gives min(4, 1) = 1, so "cd". Value 0 gives max(-1, 0) = 0,
        // so "ab".
        val currentLineText =
            text.split("\n")[Math.max(min(textLabelParts.viewModel.inputLineNumber - 1, text.split("\n").size -1), 0)]

        val scale = textLabelParts.viewModel.scaleValue.value
        // Each edge of labelPartsRect is passed through PixelToDP, and the result anchors the line
        // frame.
        val rect = run {
            val srcRect = textLabelParts.viewModel.labelPartsRect.value
            Rect(
                srcRect.left.PixelToDP(context), srcRect.top.PixelToDP(context),
                srcRect.right.PixelToDP(context), srcRect.bottom.PixelToDP(context)
            )
        }
        // Only the current line is measured. Its size is multiplied by the view scale, and the
        // width is capped at the scaled lineWidthMax. With scale 2, width 300 and a 1000 px limit,
        // the width is min(600, 2000) = 600.
        val size = textLabelParts.getFrameSize(
            currentLineText,
            textLabelParts.drawFontSize.value
        )
        val lineWidthMaxPixel = UnitUtil.MMToPixel(lineWidthMax, textLabelParts.viewModel.dpi.value).toFloat()
        val scaleWidth = size.width * scale
        val scaleHeight = size.height * scale
        val scaleLineWidthMax = lineWidthMaxPixel * scale
        val scaleSize =Size(min(scaleWidth, scaleLineWidthMax), scaleHeight)

        // All alignments share the rect's top edge. Center uses midX - width/2: with left 10,
        // right 110 and width 40, x = 60 - 20 = 40. Justify leaves lineTextRect unchanged.
        when (textLabelParts.textAlign.value) {
            TextAlign.left -> textLabelParts.viewModel.lineTextRect.value = Rect(rect.topLeft, scaleSize)
            TextAlign.center -> textLabelParts.viewModel.lineTextRect.value = Rect(Offset(rect.midX - scaleSize.width / 2, rect.minY), scaleSize)
            TextAlign.right -> textLabelParts.viewModel.lineTextRect.value = Rect(Offset(rect.maxX - scaleSize.width, rect.minY), scaleSize)
            else -> {}
        }

        // Recording the text here means a recomposition with the same text skips this block.
        textLabelParts.viewModel.isInputText.value = true
        prevText = text
    }

    val typeFaceDrawable = typeface

    // サイズ変更中はテキストを描画しない
    var enableLetterSpacing = true
    if (textLabelParts.isFocus.stateValue) {
        if (textLabelParts.viewModel.isPartsSizeChanging.stateValue || textLabelParts.isSliderChanging.stateValue) {
            enableLetterSpacing = false
        }
    }
    // The pixel counts from MMToPixel are used directly as dp values for both the canvas and the
    // placeholder box.
    val inputModifier = Modifier.size(
        width = width.dp,
        height = height.dp
    )
    if (enableLetterSpacing) {
        Canvas(modifier = inputModifier) {
            val textColor = Constants.DefaultStyles.black
            val backColor = Constants.DefaultStyles.white

            // Only dstRect's width is read: it gives the x anchor for centre and right alignment
            // in the horizontal path.
            val dstRect = Rect(
                Offset.Zero,
                Size(width.DPtoPixel(context), height.DPtoPixel(context))
            )
            val lines = text.split("\n")
            // This value is passed as the TextPaint constructor's flags argument.
            val strokeWidth = if (isUnderline) 8 else 0
            val textPaint = TextPaint(strokeWidth)
            textPaint.color = textColor.toArgb()
            textPaint.typeface = typeFaceDrawable
            // The font pixel size at the current dpi goes through DPtoPixel, the same conversion
            // applied to the frame width and height.
            val textSize = FontUtil.getFontPixel(drawFontSize, dpi).toFloat()
            val textSizeDp = textSize.DPtoPixel(context)
            textPaint.textSize = textSizeDp

            val strokePaint = Paint()

            // Inverted text is painted in the background colour. For non-cell parts the whole
            // frame is filled with the text colour first. Cells only get the colour swap.
            if (isInvert) {
                textPaint.color = backColor.toArgb()
                if (textLabelParts !is TableLabelParts.CellLabelParts) {
                    strokePaint.style = Paint.Style.FILL
                    strokePaint.color = textColor.toArgb()
                    drawIntoCanvas {
                        it.nativeCanvas.drawRect(
                            android.graphics.Rect(
                                0,
                                0,
                                width.DPtoPixel(context).toInt(),
                                height.DPtoPixel(context).toInt()
                            ), strokePaint
                        )
                    }
                }
            }

            // 描画処理
            if (isVertical) {
                // 縦書き: 1文字ずつビットマップに描いて回転させる
                drawIntoCanvas {
                    // In the vertical path both limits also go through DPtoPixel. The horizontal
                    // path applies DPtoPixel only to the height check.
                    val maxFrameWidth = UnitUtil.MMToPixel(
                        lineWidthMax, dpi
                    ).toFloat().DPtoPixel(context)
                    val maxFrameHeight = UnitUtil.MMToPixel(
                        charHeightMax, dpi
                    ).toFloat().DPtoPixel(context)
                    val frameWidth = width.DPtoPixel(context)
                    val frameHeight = height.DPtoPixel(context)

                    // Every character uses this one cell size, so all glyphs across all lines line
                    // up on a shared grid.
                    val charSizeMax = FontUtil.getCharSizeMax(
                        lines,
                        textPaint
                    )

                    val scaleLineSpacing = FontUtil.getLineSpacing(lineSpacing)
                    val scaleCharSpacing = FontUtil.getCharSpacing(charSpacing)

                    // The gap between neighbouring characters in a line is the cell height times
                    // the getCharSpacing factor.
                    val letterSpacing = charSizeMax.height * scaleCharSpacing

                    // In drawBitmap, startY is the left coordinate and startX is the top. So
                    // characters advance along x, and each new line steps down.
                    var startX = 0f
                    for (line in lines) {
                        // Drawing stops at the first line whose cell band would pass
                        // maxFrameHeight.
                        if (startX + charSizeMax.width > maxFrameHeight) {
                            break
                        }
                        // The start offset depends on alignment and is clamped to 0. For center
                        // with cell height 20, spacing 4 and 3 characters: lineFrameH = 24*3 - 4 =
                        // 68. With frameWidth 100 the start is (100 - 68)/2 = 16.
                        var startY = when (textAlign) {
                            TextAlign.left -> 0f
                            TextAlign.center -> {
                                val lineFrameH = (charSizeMax.height + letterSpacing) * line.characterCount() - letterSpacing
                                max((frameWidth - lineFrameH) / 2f, 0f)
                            }
                            TextAlign.right -> {
                                val lineFrameH = (charSizeMax.height + letterSpacing) * line.characterCount() - letterSpacing
                                max(frameWidth - lineFrameH, 0f)
                            }
                            TextAlign.justify -> 0f
                        }
                        for (char in line.characters()) {
                            // continue skips the startY increment as well. So once one character
                            // would pass maxFrameWidth, every later character in that line is
                            // skipped too.
                            if (startY + charSizeMax.height > maxFrameWidth) {
                                continue
                            }
                            // drawHeight is bottom - top from the font metrics. If measureText
                            // gives zero or less, the bitmap falls back to a square cell, so
                            // createBitmap always gets a positive width.
                            var drawWidth = textPaint.measureText(char).toInt()
                            val metrics = textPaint.fontMetrics
                            val drawHeight = -(metrics.top - metrics.bottom).toInt()
                            if (drawWidth <= 0) {
                                drawWidth = drawHeight
                            }

                            val bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888)
                            val textCanvas = android.graphics.Canvas(bitmap)
                            // The baseline is placed at -ascent, so the glyph's ascent starts at
                            // the bitmap's top row.
                            val y = -metrics.ascent
                            textCanvas.drawText(char, 0f, y, textPaint)

                            // The rotation pivots on the bitmap centre: move the centre to the
                            // origin, rotate -90 degrees, move back. createBitmap with this matrix
                            // returns a filtered copy whose width and height are swapped.
                            val matrix = Matrix()
                            val rotateWidth =
                                (bitmap.width) / 2.0
                            val rotateHeight =
                                (bitmap.height) / 2.0
                            matrix.postTranslate(
                                -rotateWidth.toFloat(),
                                -rotateHeight.toFloat()
                            )
                            matrix.postRotate(-90f)
                            matrix.postTranslate(
                                rotateWidth.toFloat(),
                                rotateHeight.toFloat()
                            )

                            val rotatedBitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.width,
                                bitmap.height,
                                matrix,
                                true
                            )
                            // The rotated glyph is drawWidth tall, so adding (cell width -
                            // drawWidth)/2 centres it in the cell. A 30 px cell and 20 px glyph
                            // give an offset of 5.
                            it.nativeCanvas.drawBitmap(
                                rotatedBitmap,
                                startY,
                                (charSizeMax.width - drawWidth) / 2f + startX,
                                Paint()
                            )

                            startY += charSizeMax.height + letterSpacing
                        }
                        // A line advances by the cell width times (1 + line spacing factor). A 30
                        // px cell with factor 0.5 gives 45.
                        startX += charSizeMax.width + charSizeMax.width * scaleLineSpacing
                    }
                }
            } else {
                drawIntoCanvas {
                    // maxFrameWidth stays as MMToPixel gives it, because FontFitPredicate compares
                    // it with getFrameSize widths. maxFrameHeight goes through DPtoPixel only in
                    // the loop check.
                    val maxFrameWidth = UnitUtil.MMToPixel(
                        lineWidthMax, dpi
                    ).toFloat()
                    val maxFrameHeight = UnitUtil.MMToPixel(
                        charHeightMax, dpi
                    ).toFloat()

                    // The paint's alignment sets whether the x passed to drawText is the left,
                    // centre or right end of the line.
                    textPaint.textAlign = FontUtil.getTextAlign(
                        textAlign
                    )

                    val scaleLineSpacing = FontUtil.getLineSpacing(lineSpacing)
                    val scaleCharSpacing = FontUtil.getCharSpacing(charSpacing)
                    textPaint.letterSpacing = scaleCharSpacing
                    val textPaintMetrics = textPaint.fontMetrics
                    // Line height is descent minus the negative ascent, i.e. the full font box.
                    var lineHeightAspect =
                        -(textPaintMetrics.ascent) + textPaintMetrics.descent
                    var y = 0f

                    for (line in lines) {
                        // Drawing stops at the first line whose bottom would pass the height
                        // limit.
                        if (y + lineHeightAspect > maxFrameHeight.DPtoPixel(context)) {
                            break
                        }

                        // 枠の幅に収まる文字数を二分探索で求める
                        val fitText = BinarySearchUtil.binarySearch(
                            line.characterCount() + 1,
                            0,
                            FontFitPredicate(line, textLabelParts, maxFrameWidth)
                        )

                        // Left and right anchors move outward by half the letter spacing in
                        // pixels. With textSizeDp 40 and factor 0.1 that is 2 px. Center anchors
                        // at the middle of dstRect, and justify at 0.
                        val margin = textAlign.let {
                            val letterSpacingHarf = textSizeDp * scaleCharSpacing / 2f

                            when (it) {
                                TextAlign.left -> 0f - letterSpacingHarf
                                TextAlign.center -> dstRect.width / 2f
                                TextAlign.right -> dstRect.width + letterSpacingHarf
                                TextAlign.justify -> 0f
                            }
                        }

                        // The baseline sits one descent above the bottom of the current line box.
                        it.nativeCanvas.drawText(
                            line.prefix(fitText),
                            margin,
                            y + lineHeightAspect - textPaintMetrics.descent,
                            textPaint
                        )

                        // The next line starts one line height times (1 + line spacing factor)
                        // lower.
                        y = y + lineHeightAspect + lineHeightAspect * scaleLineSpacing
                    }
                }
            }
        }
    } else {
        // The placeholder matches the fill the canvas would draw: black for inverted non-cell
        // parts, white otherwise.
        if (isInvert && textLabelParts !is TableLabelParts.CellLabelParts) {
            Box(
                modifier = inputModifier.background(Color.Black)
            )
        } else {
            Box(
                modifier = inputModifier.background(Color.White)
            )
        }
    }
}
