/*
 * Builds a NumberingLabelParts either from a stored NumberingObject or as a fresh default part.
 * The stored path walks numberingOptions in order: a string entry before the numeric entry becomes
 * the prefix, one after it becomes the suffix, and the numeric entry supplies start, step and a
 * page count derived from its limit. That count, capped at 99, is written to viewModel.pages
 * before the part is built, and the part takes its initial pages from there. Both paths call
 * updateFontName and then updateText, so the text is filled in before the part is returned.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts

import app.text.TextUtils2
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.NumberingObject
import com.epson.labeleditorcore.entity.NumberingType
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max

class NumberingLabelPartsFactory {
    fun create(
        numberingOption: NumberingObject,
        viewModel: LabelEditViewModel,
    ): NumberingLabelParts {
        val fontInfo = numberingOption.textOption.fontInfo

        var prefix = ""
        var suffix = ""
        var start = ""
        var step = ""
        var pages = 0
        var isNumericAnalyzed = false

        // If several string entries fall on one side of the number, the later one overwrites the
        // earlier.
        numberingOption.numberingOptions.forEach {
            when (it.type) {
                NumberingType.string -> {
                    if (!isNumericAnalyzed) {
                        // 插入した文字列が採番の前にある
                        prefix = it.text
                    } else {
                        // 插入した文字列が採番の後にある
                        suffix = it.text
                    }
                }

                NumberingType.numeric -> {
                    val signedNumber: String
                    var strNumber: String
                    // The sign is separated before the point is split, so the digit count in sp[0]
                    // excludes the minus.
                    if (it.start.startsWith("-")) {
                        signedNumber = "-"
                        strNumber = it.start.substring(1)
                    } else {
                        signedNumber = start
                        strNumber = it.start
                    }
                    val sp = strNumber.split(".")
                    // The result is the sign followed by the unsigned text, so the stored start
                    // keeps its leading zeros. NumberingLabelParts later reads those zeros as the
                    // integer width and as the zero-padding flag.
                    start =
                        if (sp.isEmpty()) {
                            signedNumber
                        } else {
                            // 桁数がマイナスになった場合はゼロを追加しない
                            val padding = "".padEnd(max(it.digits - sp[0].length, 0), '0')
                            "$signedNumber$padding$strNumber"
                        }

                    step = it.step

                    // An empty start or step counts as 1.0, the same default getNumberingText
                    // uses.
                    val startValue = if (it.start.isEmpty()) "1.0" else it.start
                    val maxAndMinNumber = BigDecimal(startValue)
                    val stepValue = if (it.step.isEmpty()) "1.0" else it.step
                    val stepBigDecimal = BigDecimal(stepValue)
                    // With no limit, the limit becomes start + step, which yields two pages: start
                    // 1 and step 1 give limit 2, so (2 − 1) / 1 + 1 = 2.
                    val limitValue =
                        if (it.limit.isEmpty()) {
                            val pagesBigDecimal = BigDecimal(1)
                            maxAndMinNumber.add(stepBigDecimal.multiply(pagesBigDecimal)).toString()
                        } else {
                            it.limit
                        }
                    val limitValueBigDecimal = BigDecimal(limitValue)

                    // step が 0 の場合、ページは limit の値を切り上げて使う
                    // step が 0 以外の場合、ページは (limit - start) / step を切り上げた値 + 1
                    pages =
                        if (stepBigDecimal.compareTo(BigDecimal(0.0)) == 0) {
                            // For a zero step, limit "2.3" rounds up to 3 pages.
                            limitValueBigDecimal.setScale(0, RoundingMode.UP).toInt()
                        } else {
                            // For example, start 1, step 3 and limit 10 give (10 − 1) / 3 = 3, so
                            // 4 pages (1, 4, 7, 10).
                            val addPages =
                                limitValueBigDecimal.subtract(maxAndMinNumber)
                                    .divide(stepBigDecimal, 0, RoundingMode.UP)
                                    .setScale(0, RoundingMode.UP)
                                    .toInt()
                            addPages + 1
                        }

                    isNumericAnalyzed = true
                }

                else -> {
                }
            }
        }
        // Caps the count at 99, the same ceiling endEdit applies, before the part reads it back as
        // initialPages.
        viewModel.pages.value =
            minOf(
                pages,
                99,
            )

        return NumberingLabelParts(
            x = numberingOption.blockInfo.positionX.toFloat(),
            y = numberingOption.blockInfo.positionY.toFloat(),
            width = numberingOption.blockInfo.width.toFloat(),
            height = numberingOption.blockInfo.height.toFloat(),
            isFocus = false,
            rotation = numberingOption.blockInfo.rotation,
            isMirrorHorizontal = numberingOption.blockInfo.flopped,
            isMirrorVertical = numberingOption.blockInfo.flipped,
            isLocked = numberingOption.blockInfo.locked,
            fontName = numberingOption.textOption.fontInfo.fontName,
            fontSize = fontInfo.fontSize,
            charSpacing = numberingOption.textOption.charSpacing,
            lineSpacing = numberingOption.textOption.lineSpacing,
            isBold = fontInfo.bold,
            isItalic = fontInfo.italic,
            isUnderline = fontInfo.underline,
            isInvert = fontInfo.invert,
            isVertical = numberingOption.textOption.vertical,
            textAlign = numberingOption.textOption.textAlign,
            prefix = prefix,
            suffix = suffix,
            start = start,
            step = step,
            initialPages = viewModel.pages.value,
            viewModel = viewModel,
        ).apply {
            updateFontName()
            updateText()
        }
    }

    /**
     * Creates a focused part at the view model's add position with start 1, step 1, two pages and
     * plain left-aligned text. It is sized to the frame of a single "a" at the default font size
     * for the editable area's height.
     */
    fun create(viewModel: LabelEditViewModel): NumberingLabelParts {
        // set FontName
        val fontName = viewModel.font() ?: TextUtils2.getLocalizedString("common_default", viewModel.context)

        // set Fontsize
        val fontSize =
            LabelPartsFactory.Companion.defaultFontSize(
                viewModel = viewModel,
                fontName = fontName,
                heightMM = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat(),
            )

        // Set Size
        val typeface = FontUtil.getTypeface(fontName, false, false)
        // The frame is measured in pixels and converted to millimetres with the view model's dpi
        // for the part's width and height.
        val numberSize =
            FontUtil.getFrameSize(
                context = viewModel.context,
                text = "a",
                fontSize = fontSize,
                charSpacing = 0,
                lineSpacing = 0,
                isVertical = false,
                typeface = typeface,
                dpi = viewModel.dpi.value.toDouble(),
            )

        val labelParts =
            NumberingLabelParts(
                x = viewModel.addPartsPositionX,
                y = viewModel.addPartsPositionY,
                width = UnitUtil.pixelToMM(numberSize.width, viewModel.dpi.value.toDouble()).toFloat(),
                height = UnitUtil.pixelToMM(numberSize.height, viewModel.dpi.value.toDouble()).toFloat(),
                isFocus = true,
                rotation = 0f,
                isMirrorHorizontal = false,
                isMirrorVertical = false,
                isLocked = false,
                fontName = fontName,
                fontSize = fontSize,
                charSpacing = 0f,
                lineSpacing = 0f,
                isBold = false,
                isItalic = false,
                isUnderline = false,
                isInvert = false,
                isVertical = false,
                textAlign = TextAlign.left,
                prefix = "",
                suffix = "",
                start = "1",
                step = "1",
                initialPages = 2,
                viewModel = viewModel,
            )

        // The font and text are refreshed after construction so the new part shows "1" at once,
        // and updateText also stretches the label length.
        labelParts.updateFontName()
        labelParts.updateText()
        return labelParts
    }
}
