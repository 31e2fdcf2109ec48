/*
 * Converts label font settings into pixel sizes and frame dimensions for text drawn with a
 * TextPaint. getFrameSize splits text on newlines and graphemes and adds up line heights using the
 * scaled spacing multipliers; vertical layout treats the largest single grapheme as a uniform
 * cell. calcDrawableTextAndFontSize calls getFrameSize again and again inside binary searches. It
 * fits height first and then width, and trims the text once the font size falls to the minimum of
 * 5.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import app.text.pxToDp as fromDevicePixel
import app.text.dpToPx as toDevicePixel
import app.text.TextUtils2
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.TextAlign
import kotlin.math.max

class FontUtil {
    companion object {
        /**
         * ベースとなるフォントのタイポグラフィックサイズを取得する (pt → pixel)
         */
        fun getFontPixel(fontSizePt: Double, dpi: Double): Double =
            UnitUtil.inToPixel((fontSizePt / 71.99546f).toFloat(), dpi)

        // Label parts and text blocks pass their Float point sizes directly.
        fun getFontPixel(fontSizePt: Float, dpi: Double): Double = getFontPixel(fontSizePt.toDouble(), dpi)

        /**
         * 文字間隔を取得する
         */
        fun getCharSpacing(charSpacing: Float): Float = charSpacing / 200f

        /**
         * Same scaling as getCharSpacing: a stored value of 100 becomes a multiplier of 0.5,
         * applied to the character or line size.
         */
        fun getLineSpacing(lineSpacing: Float): Float = lineSpacing / 200f

        /**
         * 入力された文字列の最大文字サイズを取得する
         */
        fun getCharSizeMax(texts: List<String>, textPaint: TextPaint): Size {
            // Widths are truncated to whole pixels per grapheme, so a character measuring 12.8
            // counts as 12; an empty list yields Size(0, 0).
            var maxWidth = 0
            var maxHeight = 0
            texts.forEach { text ->
                val characters = TextUtils2.splitGraphemes(text)
                characters.forEach { character ->
                    maxWidth = max(maxWidth, textPaint.measureText(character).toInt())
                    // Font metrics do not depend on the character, so the height is always the
                    // paint's descent minus ascent, set once any line has a grapheme.
                    val fm = textPaint.fontMetrics
                    maxHeight = max(maxHeight, -(fm.ascent - fm.descent).toInt())
                }
            }
            return Size(maxWidth.toFloat(), maxHeight.toFloat())
        }

        /**
         * 確定されたテキストおよびフォントサイズをもとに、
         * 再度フレームサイズを取得する
         */
        fun getFrameSize(
            context: Context,
            text: String,
            fontSize: Float,
            textSizePx: Float? = null,
            charSpacing: Int,
            lineSpacing: Int,
            isVertical: Boolean,
            typeface: Typeface,
            dpi: Double
        ): Size {

            // Empty text returns the font size value itself for both sides, without measuring or
            // applying dpi.
            if (text.isEmpty()) {
                return Size(fontSize, fontSize)
            }

            val textPaint = TextPaint(0).apply {
                this.typeface = typeface
            }

            // 表示サイズを決定する
            val textSize = textSizePx ?: toDevicePixel(getFontPixel(fontSize.toDouble(), dpi).toFloat(), context)
            // A given textSizePx is used as is and the result stays in those pixels; otherwise the
            // pt size goes through getFontPixel and toDevicePixel, and the result is converted
            // back with fromDevicePixel at the end.
            textPaint.textSize = textSize

            // 改行で分ける
            val texts = text.split("\n")

            var blocksWidths = 0.0
            var blocksHeights = 0.0

            // 文字間隔・行間隔を設定する
            val charSpacing = getCharSpacing(charSpacing.toFloat())
            val lineSpacing = getLineSpacing(lineSpacing.toFloat())

            // 行毎の高さ
            // タイポグラフィック的な高さ
            val charSize = textPaint.run {
                val font = fontMetrics
                -font.ascent + font.descent
            }.toDouble()

            val frameWidth: Double
            val frameHeight: Double
            if (isVertical) {
                // Every grapheme is treated as a cell with the widest character's width and the
                // metric height, so all columns get the same width.
                val charSizeMax = getCharSizeMax(texts, textPaint)
                for (text in texts) {
                    val textWidth = charSizeMax.height.toDouble() * TextUtils2.graphemeCount(text)
                    blocksWidths += charSizeMax.width.toDouble()
                    // Example: 3 graphemes with cell height 20 and charSpacing 0.5 give 60 + 20 ×
                    // 0.5 × 2 = 80; the longest line sets the value.
                    blocksHeights = max(
                        blocksHeights,
                        textWidth + charSizeMax.height * charSpacing * (TextUtils2.graphemeCount(text) - 1)
                    )
                }
                // Gaps go only between columns: 2 lines with cell width 10 and lineSpacing 0.5
                // give 20 + 10 × 0.5 = 25.
                blocksWidths += charSizeMax.width * lineSpacing * (texts.size - 1)
                // 縦書きでは行の長さを幅、行の並びを高さとする
                frameWidth = blocksHeights
                frameHeight = blocksWidths
            } else {
                // 文字間隔の設定を反映
                textPaint.letterSpacing = charSpacing

                var maxHeight = 0.0
                for (line in texts) {
                    // 空行は "a" として計測する
                    val measureText = line.ifEmpty { "a" }
                    val bounds = Rect()
                    textPaint.getTextBounds(measureText, 0, measureText.length, bounds)
                    // 高さに余白を加える
                    maxHeight = max(maxHeight, (bounds.height() + bounds.height() / 3).toDouble())
                    // letterSpacing is in ems and is added after every character, so one textSize
                    // × charSpacing is subtracted to drop the trailing gap from the width.
                    blocksWidths = max(
                        blocksWidths,
                        textPaint.measureText(measureText).toDouble() - textSize * charSpacing
                    )
                }

                // Example: charSize 30, 3 lines and lineSpacing 0.5 give 90 + 30 × 0.5 × 2 = 120.
                blocksHeights += charSize * texts.size
                blocksHeights += charSize * lineSpacing * (texts.size - 1)
                frameWidth = blocksWidths
                frameHeight = blocksHeights
            }


            return textSizePx
                ?.let { Size(frameWidth.toFloat(), frameHeight.toFloat()) }
                ?: Size(
                    fromDevicePixel(frameWidth.toFloat(), context),
                    fromDevicePixel(frameHeight.toFloat(), context)
                )
        }

        fun calcDrawableTextAndFontSize(
            context: Context,
            drawableSizePx: Size,
            text: String,
            fontSize: Float,
            charSpacing: Int,
            lineSpacing: Int,
            isVertical: Boolean,
            typeface: Typeface,
            dpi: Double
        ): Pair<String, Float> {
            val width = drawableSizePx.width
            val height = drawableSizePx.height

            // テキストサイズを指定せずにフレームサイズを取得する
            fun getFrameSizeSimple(targetText: String, targetFontSize: Float): Size = getFrameSize(
                context, targetText, targetFontSize,
                charSpacing = charSpacing, lineSpacing = lineSpacing,
                isVertical = isVertical, typeface = typeface, dpi = dpi
            )

            var newText = text
            var newFontSize = fontSize

            // Searches between fontSize + 1 and 5 for a size whose frame height fits; each probe
            // measures through getFrameSize in its converted units.
            newFontSize = BinarySearchUtil.binarySearch(fontSize.toInt() + 1, 5) { size ->
                getFrameSizeSimple(newText, size.toFloat()).height <= height
            }.toFloat()

            // 最小フォントサイズで
            // 描画 Box の縦に収まらない場合 (= 縦に収まる限界以下の場合) は文字数を削る
            val minSize = 5
            // Reaching the floor of 5 means shrinking could not meet the height, so whole
            // graphemes are cut from the end instead.
            if (newFontSize <= minSize.toFloat()) {
                val index = BinarySearchUtil.binarySearch(
                    TextUtils2.graphemeCount(newText) + 1, 0
                ) { count ->
                    val truncatedText = TextUtils2.truncateByGraphemes(newText, count)
                    // Any prefix without a line break passes, so the height limit only cuts text
                    // once it reaches a second line.
                    !truncatedText.contains("\n") || getFrameSizeSimple(
                        truncatedText, newFontSize
                    ).height <= height
                }
                newText = TextUtils2.truncateByGraphemes(newText, index)
            }

            // The width pass starts from the size chosen for height rather than the caller's size,
            // and it measures the possibly truncated text.
            newFontSize = BinarySearchUtil.binarySearch(newFontSize.toInt() + 1, 5) { size ->
                getFrameSizeSimple(newText, size.toFloat()).width <= width
            }.toFloat()

            // 最小フォントサイズで横に収まらない場合は行ごとに文字数を削る
            if (newFontSize <= minSize.toFloat()) {
                val lines = newText.split("\n").toMutableList()
                // Each line is trimmed on its own to a grapheme prefix whose width fits at the
                // current size, then the lines are joined again with newlines.
                newText = lines.map { textLine ->
                    val index = BinarySearchUtil.binarySearch(
                        TextUtils2.graphemeCount(textLine) + 1, 0
                    ) { count ->
                        val truncatedText = TextUtils2.truncateByGraphemes(textLine, count)
                        getFrameSizeSimple(truncatedText, newFontSize).width <= width
                    }
                    TextUtils2.truncateByGraphemes(textLine, index)
                }.joinToString("\n")
            }

            return Pair(newText, newFontSize)
        }

        fun getTypeface(fontName: String, isBold: Boolean, isItalic: Boolean): Typeface {
            // Typefaces come from the font manager held in ApplicationData.
            val fontManager = ApplicationData.fontManager
            return fontManager.createTypeface(fontName, isBold, isItalic)
        }

        fun getTextAlign(textAlign: TextAlign): Paint.Align = when (textAlign) {
            TextAlign.left -> Paint.Align.LEFT
            // Paint.Align has only LEFT, CENTER and RIGHT, so justify is drawn centred.
            TextAlign.center, TextAlign.justify -> Paint.Align.CENTER
            TextAlign.right -> Paint.Align.RIGHT
        }
    }
}
