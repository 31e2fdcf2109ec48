/*
 * Renders label text onto an Android Canvas at the resolution held in dpi, which implementers must
 * set before drawing. getTextBlockSize and the companion's getMaxDrawFontSize measure text through
 * FontUtil frames, and cap the font so the tallest line stays within 100 mm. drawHorizontal writes
 * each line with Canvas.drawText. drawVertical draws every grapheme into its own bitmap, turns it
 * a quarter turn with charEffect and places it, so characters advance along x and lines along y.
 * Both draw methods keep the paint's size and typeface and change only spacing and alignment.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import logging.AppLogger
import app.text.TextUtils2
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal interface CreateTextImage {

    var dpi: Double

    fun createTextImage(
        context: Context, canvas: Canvas, text: String, textOption: TextOption
    )

    fun createTextImageForCell(
        context: Context, canvas: Canvas, text: String, textOption: TextOption, lineWidth: Float
    )

    fun drawText(
        context: Context, text: String, originalText: String, textOption: TextOption, fontSize: Float, textImageSize: Size
    ): Bitmap

    /**
     * Measures the frame with the font size limited to what getMaxDrawFontSize allows. A passed
     * dpi overrides the instance dpi for both the cap and the measurement, and the uncapped size
     * is passed along with the capped pixel size.
     */
    fun getTextBlockSize(text: String, option: TextOption, context: Context, dpi: Double? = null): Size {
        val typeface = FontUtil.getTypeface(option.fontInfo.fontName, option.fontInfo.bold, option.fontInfo.italic)
        val fontSizePx = FontUtil.getFontPixel(
            min(option.fontInfo.fontSize, getMaxDrawFontSize(context, text, option, dpi ?: this.dpi)).toDouble(), dpi ?: this.dpi
        ).toFloat()

        return FontUtil.getFrameSize(
            context,
            text,
            option.fontInfo.fontSize,
            fontSizePx,
            option.charSpacing.toInt(),
            option.lineSpacing.toInt(),
            option.vertical,
            typeface,
            dpi ?: this.dpi
        )
    }

    fun drawHorizontal(context: Context, canvas: Canvas, textPaint: TextPaint, textRect: Rect, text: String, textOption: TextOption) {

        val lines = text.split("\n")
        val widthPixel = UnitUtil.MMToPixel(1000.0, dpi)
        val heightPixel = UnitUtil.MMToPixel(100.0, dpi)

        // horizontalText
        textPaint.textAlign = FontUtil.getTextAlign(textOption.textAlign)
        // Letter spacing and alignment are set on the caller's TextPaint itself, so they stay set
        // after this returns.
        textPaint.letterSpacing = FontUtil.getCharSpacing(textOption.charSpacing)
        val lineSpacing = FontUtil.getLineSpacing(textOption.lineSpacing)

        val fontMetrics = textPaint.fontMetrics
        // One line's height is the ascent magnitude plus the descent, because ascent is negative
        // in Android font metrics.
        val lineHeight = -fontMetrics.ascent + fontMetrics.descent
        var lastLineY = 0f
        lines.forEach { line ->
            AppLogger.logWriter.log("Text-createImage: $textPaint.letterSpacing $line ")

            // baseline of this line, measured from the top of the text block
            val lineY = lastLineY + lineHeight

            // This is half the letter spacing in pixels: 40 px text with spacing 0.1 gives 2 px.
            // Left alignment moves the anchor 2 px left and right alignment 2 px past the rect's
            // width, while center and justify ignore it.
            var offsetLeft = textPaint.textSize * textPaint.letterSpacing / 2f
            if (textOption.textAlign == TextAlign.left) {
                offsetLeft = 0f - offsetLeft
            }
            if (textOption.textAlign == TextAlign.center) {
                offsetLeft = (textRect.width / 2f)
            }
            if (textOption.textAlign == TextAlign.right) {
                offsetLeft = textRect.width + offsetLeft
            }
            if (textOption.textAlign == TextAlign.justify) {
                offsetLeft = 0f
            }
            // The baseline sits one descent above the bottom of the line slot, so the first line's
            // baseline lies one ascent below textRect.top.
            canvas.drawText(line, textRect.left + offsetLeft, textRect.top + lineY - fontMetrics.descent, textPaint)
            AppLogger.logWriter.log("Text-createImage: ${lineY} ${fontMetrics.ascent} ${fontMetrics.descent} ${fontMetrics.top} ${fontMetrics.bottom} $line")
            // The next slot begins after this line plus a lineSpacing fraction of a line: with
            // lineHeight 50 and lineSpacing 0.2, the second slot starts at 60.
            lastLineY = lineY + lineHeight * lineSpacing
        }
    }

    fun drawVertical(canvas: Canvas, textPaint: TextPaint, textRect: Rect, text: String, originalText: String, textOption: TextOption) {

        val lines = text.split("\n")
        val originalLines = originalText.split("\n")

        val widthPixel = UnitUtil.MMToPixel(1000.0, dpi)
        val heightPixel = UnitUtil.MMToPixel(100.0, dpi)

        // vertical
        val originSize = FontUtil.getCharSizeMax(lines, textPaint)
        val lineSpacing = FontUtil.getLineSpacing(textOption.lineSpacing)
        val letterSpacing = FontUtil.getCharSpacing(textOption.charSpacing)

        // The gap between characters scales with the cell height: height 40 and spacing 0.1 give 4
        // px.
        val verticalSpacing = originSize.height * letterSpacing
        val lineHeight = originSize.width

        var lastX = 0f
        lines.forEachIndexed { index, line ->

            val originalLine = if (index < originalLines.size) originalLines[index] else line
            // each character is rotated, so the alignment offset runs along the x axis
            var lastY = when (textOption.textAlign) {

                TextAlign.left, TextAlign.justify -> {
                    0f
                }
                // A run is n cells plus n-1 gaps, with n counted from the original line's
                // graphemes. Width 200, cell 40, gap 4 and 3 graphemes give 128, so center starts
                // at 36 and right at 72; runs longer than the width clamp to 0.
                TextAlign.center -> {
                    val y = (textRect.width - ((originSize.height + verticalSpacing) * TextUtils2.graphemeCount(originalLine) - verticalSpacing)) / 2f
                    max(y, 0f)
                }
                TextAlign.right -> {
                    val y = textRect.width - ((originSize.height + verticalSpacing) * TextUtils2.graphemeCount(originalLine) - verticalSpacing)
                    max(y, 0f)
                }
            }

            TextUtils2.splitGraphemes(line).forEach { char ->
                val width = textPaint.measureText(char).toInt().let { if (it <= 0) -(textPaint.fontMetrics.top - textPaint.fontMetrics.bottom).toInt() else it }
                // Each glyph bitmap is the full font height, bottom minus top. The width above
                // falls back to this height when measureText reports zero or less, so createBitmap
                // gets a positive width.
                val height = -(textPaint.fontMetrics.top - textPaint.fontMetrics.bottom).toInt()
                val drawText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // Drawing at -ascent places the baseline so the ascender reaches the top of the
                // glyph bitmap.
                Canvas(drawText).drawText(char, 0f, -textPaint.fontMetrics.ascent, textPaint)
                // Centers a narrower glyph within the shared cell width, which lies along y once
                // the glyph is placed.
                val offset = (originSize.width - width) / 2f

                canvas.drawBitmap(charEffect(drawText), textRect.left + lastY, textRect.top + lastX + offset, Paint())

                AppLogger.logWriter.log("Text-createImage: $lastX ")
                // Advances along x by one cell plus the gap.
                lastY += originSize.height + verticalSpacing
            }

            // The next line moves down by lineHeight times (1 + lineSpacing).
            lastX += lineHeight * lineSpacing + lineHeight
        }
    }

    /**
     * Rotates a glyph bitmap by -90 degrees about its centre. Bitmap.createBitmap sizes the result
     * to the rotated bounds, so width and height swap, and filtering smooths the resampled pixels.
     */
    private fun charEffect(charImage: Bitmap): Bitmap {

        val matrix = Matrix()

        val width = charImage.width
        val height = charImage.height

        matrix.postTranslate(-((width / 2.toDouble()).toFloat()), -((height / 2.toDouble()).toFloat()))
        matrix.postRotate(-90f)
        matrix.postTranslate((width / 2.toDouble()).toFloat(), (height / 2.toDouble()).toFloat())
        val bit = Bitmap.createBitmap(charImage, 0, 0, width, height, matrix, true)
        return bit
    }

    companion object {
        /**
         * Empty text is measured as "a", so an empty block still gets one line's height.
         */
        fun getFrameSize(context: Context, text: String, option: TextOption, fontSize: Float, typeface: Typeface, dpi: Double): Size = FontUtil.getFrameSize(
            context,
            text.ifEmpty { "a" },
            fontSize,
            charSpacing = option.charSpacing.toInt(),
            lineSpacing = option.lineSpacing.toInt(),
            isVertical = option.vertical,
            typeface = typeface,
            dpi = dpi
        )

        /**
         * Returns the largest font size, from 240 down to a floor of 5, at which the tallest
         * line's frame is at most 100 mm high.
         */
        fun getMaxDrawFontSize(context: Context, text: String, textOption: TextOption, dpi: Double): Float {

            val typeface = FontUtil.getTypeface(textOption.fontInfo.fontName, textOption.fontInfo.bold, textOption.fontInfo.italic)

            // max height line
            var item = text.split("\n").toMutableList()
            // Picks the line whose frame is tallest at 240. Ties keep the earlier line, and a
            // single line is used without being measured.
            val heightLine = item.let { it ->
                val i = it.iterator()
                var maxHeightText: String? = null
                if (i.hasNext()) {
                    maxHeightText = i.next()
                    if (i.hasNext()) {
                        var max = getFrameSize(context, maxHeightText, textOption, 240f, typeface, dpi).height
                        do {
                            val next = i.next()
                            val h = getFrameSize(context, next, textOption, 240f, typeface, dpi).height
                            if (max < h) {
                                max = h
                                maxHeightText = next
                            }
                        } while (i.hasNext())
                    }
                }
                maxHeightText ?: "a"
            }

            var fontPt = 240f

            val size = getFrameSize(context, heightLine, textOption, fontPt, typeface, dpi)
            val widthMM = UnitUtil.pixelToMM(size.width, dpi)
            var heightMM = UnitUtil.pixelToMM(size.height, dpi)

            // halve the size while the text is still far too tall
            while (100.0 < heightMM / 2 && 5f < fontPt) {

                // Halving rounds up and stops at 5. Suppose a line is 450 mm at 240: 225 exceeds
                // 100, so the size becomes 120, and halving ends once half the new height is 100
                // mm or less.
                fontPt = max(ceil(fontPt / 2), 5f)

                val size = getFrameSize(context, heightLine, textOption, fontPt, typeface, dpi)
                val widthMM = UnitUtil.pixelToMM(size.width, dpi)
                heightMM = UnitUtil.pixelToMM(size.height, dpi)
                AppLogger.logWriter.log("change font = ${textOption.fontInfo.fontName} pt = $fontPt width mm = $widthMM height mm  = $heightMM")
            }

            // then step down one point at a time until the height fits
            while (100.0 < heightMM && 5f < fontPt) {
                // Single-point steps finish the fit, and if even 5 is too tall, 5 is returned
                // anyway.
                fontPt = max(fontPt - 1, 5f)

                val size = getFrameSize(context, heightLine, textOption, fontPt, typeface, dpi)
                val widthMM = UnitUtil.pixelToMM(size.width, dpi)
                heightMM = UnitUtil.pixelToMM(size.height, dpi)
                AppLogger.logWriter.log("change font = ${textOption.fontInfo.fontName} pt = $fontPt width mm = $widthMM height mm  = $heightMM")
            }
            // Text already within 100 mm at 240 gets 240 back unchanged.
            return fontPt
        }
    }
}
