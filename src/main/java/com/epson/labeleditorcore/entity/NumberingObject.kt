/*
 * Builds the label text for a numbering block by joining its options: numeric options give start
 * plus step times page, formatted with padding and fixed decimals, and string options give their
 * literal text. connectText produces that string for a page, and both createImage (drawing on a
 * canvas) and getMaxX (measuring the block's right edge) depend on it. Both set dpi before calling
 * inherited layout helpers. Validation runs through each option, and the binarization check looks
 * for emoji in option text.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Canvas
import app.text.containsEmoji
import app.text.offsetOf as pointOf
import app.text.truncateByGraphemes
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.max

class NumberingObject: TextObjectBase, BinarizationInterface,
    com.epson.labeleditorcore.entity.ValidationInterface {
    var textOption: TextOption = TextOption()
    var numberingOptions: List<NumberingOption> = listOf()

    constructor(blockInfo: DocumentV1.Drawable.BlockProperty,
                textOption: DocumentV1.Drawable.TextParts.TextProperty, numberingOptions: List<DocumentV1.Drawable.NumberingParts.NumberingProperty>): super(ObjectType.numberingType, blockInfo) {
        this.textOption = TextOption(textOption)
        this.numberingOptions = numberingOptions.map { NumberingOption(it) }
    }

    constructor(numberingOptions: List<NumberingOption>, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double): super(ObjectType.numberingType, xMM, yMM, widthMM, heightMM) {
        this.numberingOptions = numberingOptions
    }


    /**
     * Each option becomes one piece of text and the pieces are joined with no separator, so the
     * same options and page always give the same string.
     */
    private fun connectText(page: Int): String {
        return this.numberingOptions.map {
            when (it.type) {
                NumberingType.numeric -> {
                    // point is the longer fractional-digit count of start and step, for example
                    // start "1.5" and step "0.25" give 2, so every value is shown with that many
                    // decimals.
                    val point = max(if(it.start.contains(".") && it.start.split(".").count() > 1) it.start.split(".")[1].length else 0,if(it.step.contains(".") && it.step.split(".").count() > 1) it.step.split(".")[1].length else 0)

                    val start = BigDecimal(if(it.start.isEmpty()) "1.0" else it.start)

                    val step = BigDecimal(if(it.step.isEmpty()) "1.0" else it.step)

                    val limit = Constants.DefaultStyles.maxValue
                    //現在の数値
                    var currentNumber = start.add(step * page.toBigDecimal())

                    //現在の数値の実際の値
                    var currentNumberRealValue = currentNumber * BigDecimal(10.0).pow(point)

                    //現在の実際の値
                    currentNumberRealValue = currentNumberRealValue.round(MathContext.UNLIMITED)

                    //有効桁数の実際の値
                    val significantNumberRealValue = BigDecimal(10.0).pow(point)

                    //有効桁をし足した値
                    currentNumber = currentNumberRealValue.divide(significantNumberRealValue, RoundingMode.HALF_EVEN)

                    //上限制限
                    currentNumber = limit.min(currentNumber)

                    // Any minus sign is removed before the split so that padding and truncation
                    // act only on the digits, and it is put back at the front afterwards.
                    var stringNumber = currentNumber.toString()

                    val isMinus: Boolean
                    if (stringNumber.take(1) == "-") {
                        isMinus = true
                        stringNumber = stringNumber.substring(1, stringNumber.length)
                    } else {
                        isMinus = false
                    }

                    val arrayNumber = stringNumber.split(".")

                    val minusCharacter = if (isMinus){ "-" } else { "" }

                    // For digits 3, start "7" and page 4 the value is 11, and one zero is added to
                    // give "011". When isZeroPadding holds, takeLast keeps only the lowest digits
                    // places, so integer digits past the width are dropped.
                    var result = minusCharacter + "0".repeat(Integer.max(it.digits - arrayNumber[0].length, 0)) + if (isZeroPadding(it.start, it.digits)) { arrayNumber[0].takeLast(it.digits) } else { arrayNumber[0] }

                    // The fraction is cut or zero-filled to exactly point places. When point is 0,
                    // any fraction from BigDecimal scale, such as the ".0" in "11.0", is dropped.
                    if(point > 0) {
                        result = if(arrayNumber.size > 1) {
                            result + "." + arrayNumber[1].truncateByGraphemes(point) + "0".repeat(Integer.max(point - arrayNumber[1].length, 0))
                        }
                        else {
                            result + "." + "0".repeat(Integer.max(point, 0))
                        }
                    }
                    result
                }
                NumberingType.string -> {
                    it.text
                }
            }
        }.joinToString("")
    }

    /**
     * Returns true when the requested width is larger than the integer-part length of start,
     * ignoring a leading minus. For example, start "7" with digits 3 gives true, and start "123"
     * with digits 3 gives false.
     */
    private fun isZeroPadding(start: String, digits: Int): Boolean {
        val newStart = if (start.take(1) == "-"){
            start.substring(1,start.length)
        } else {
            start
        }
        val array = newStart.split(".")
        if (array.isEmpty()) {
            return false
        }
        return digits>array[0].length
    }

    fun createImage(context: Context, canvas: Canvas, dpi: Double, page: Int) {
        this.dpi = dpi

        val text = connectText(page)

        createTextImage(context, canvas, text, this.textOption)
    }

    /**
     * The pixel rect is converted to millimetres and rotated by the negative block rotation. The
     * right edge minus horizontalMargin is returned only when the rect's vertical span overlaps
     * the open range from minY to maxY, and 0.0 otherwise.
     */
    override fun getMaxX(page: Int, columnData: ColumnData?, dpi: Double, minY: Double,
                         maxY: Double, horizontalMargin: Double, context: Context): Double {
        this.dpi = dpi
        val text = connectText(page)
        val viewTextBlockProperty = getViewTextBlockProperty(context, text, this.textOption)
        val pageBlockRect = getPageBlockRect(rectPixel(dpi), viewTextBlockProperty.textBlockSize, dpi)
        // Convert the pixel block rect to millimetres before rotating it
        val viewBlockRect = Rect(
            pointOf(UnitUtil.pixelToMM(pageBlockRect.left, dpi).toFloat(), UnitUtil.pixelToMM(pageBlockRect.top, dpi).toFloat()),
            Size(UnitUtil.pixelToMM(pageBlockRect.width, dpi).toFloat(), UnitUtil.pixelToMM(pageBlockRect.height, dpi).toFloat())
        ).rotateRect(-this.blockInfo.rotation)
        return if (viewBlockRect.maxY > minY && viewBlockRect.minY < maxY) { viewBlockRect.maxX - horizontalMargin } else { 0.0 }
    }

    /**
     * Only option text is checked, so numeric values never cause binarization.
     */
    override fun isNeedBinarization(): Boolean {
        for (i in this.numberingOptions.indices) {
            if(this.numberingOptions[i].text.containsEmoji()) {
                return true
            }
        }
        return false
    }

    /**
     * Every option is validated even after one fails, because each call may also truncate that
     * option's fields.
     */
    override fun validation(): Boolean {
        var flag = true

        for (i in this.numberingOptions.indices) {
            if (!this.numberingOptions[i].validation(i)) {
                flag = false
            }
        }
        return flag
    }
}
