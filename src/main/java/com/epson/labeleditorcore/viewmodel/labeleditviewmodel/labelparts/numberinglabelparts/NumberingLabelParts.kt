/*
 * Models a numbering part on a label whose text is prefix + number + suffix, where the number is
 * start + step × the current page index, formatted with digit counts taken from how start and step
 * were typed. Changing prefix, suffix, start or step through their Published wrappers calls
 * updateText, which rebuilds text for viewModel.nowPageIndex and asks the view model to stretch
 * the label length. endEdit clamps the page count to 1–99, keeps the current page index inside
 * that range and normalizes start and step before finishing the base edit. Each new page count is
 * also written to viewModel.pages.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts

import app.text.TextUtils2
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.max

class NumberingLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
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
    prefix: String,
    suffix: String,
    start: String,
    step: String,
    initialPages: Int,
    viewModel: LabelEditViewModel,
) : TextLabelParts(
        x,
        y,
        width,
        height,
        isFocus,
        rotation,
        isMirrorHorizontal,
        isMirrorVertical,
        isLocked,
        "",
        fontName,
        fontSize,
        charSpacing,
        lineSpacing,
        isBold,
        isItalic,
        isUnderline,
        isInvert,
        isVertical,
        textAlign,
        viewModel,
    ) {
    /**
     * Any change to these four inputs rebuilds the displayed text at once.
     */
    val prefix: Published<String> = Published(prefix) { _, _, _ -> updateText() }
    val suffix: Published<String> = Published(suffix) { _, _, _ -> updateText() }
    val start: Published<String> = Published(start) { _, _, _ -> updateText() }
    val step: Published<String> = Published(step) { _, _, _ -> updateText() }
    /**
     * Mirrors each new page count into viewModel.pages so the view model and this part hold the
     * same count.
     */
    val pages: Published<Int> = Published(initialPages) { v, _, _ -> viewModel.pages.value = v }
    /**
     * Tracks which input field is being edited, starting with Prefix.
     */
    val editText: Published<EditText> = Published(EditText.Prefix)

    /**
     * A numbering part is never reported as empty, even with blank prefix and suffix.
     */
    override fun isEmpty(): Boolean {
            return false
        }

    override fun doubleTapAction() {}

    /**
     * Copies every current value into a new part bound to the given viewModel. The apply block
     * then refreshes the font and text, so the copy's text follows that view model's page index.
     */
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return NumberingLabelParts(
            x = x.value,
            y = y.value,
            width = width.value,
            height = height.value,
            isFocus = isFocus.value,
            rotation = rotation.value,
            isMirrorHorizontal = isMirrorHorizontal.value,
            isMirrorVertical = isMirrorVertical.value,
            isLocked = isLocked.value,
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
            prefix = prefix.value,
            suffix = suffix.value,
            start = start.value,
            step = step.value,
            initialPages = pages.value,
            viewModel = viewModel,
        ).apply {
            updateFontName()
            updateText()
        }
    }

    /**
     * Tells whether start was typed with leading zeros. After one leading minus is dropped, the
     * integer part must begin with "0" and be longer than one character: "007.5" gives true, "0.5"
     * gives false, and "" or "-" give false.
     */
    fun isZeroPadding(): Boolean {
        val str = start.value
        if (str.isEmpty()) return false
        var workStr = str
        if (workStr.take(1) == "-") {
            workStr = workStr.drop(1)
        }

        if (workStr.isEmpty()) return false

        val sp = workStr.split(".")
        if (sp.isEmpty()) return false
        if (sp[0].take(1) != "0") return false
        return (sp[0].length != 1)
    }

    enum class EditText {
        Prefix,
        Suffix,
        Start,
        Step,
        Page,
    }

    override fun endEdit(needRemoveFocus: Boolean) {
        // An empty pagesText keeps the current pages. Otherwise, non-numeric input becomes 99 and
        // the result is clamped to 1..99, so "150" becomes 99, "0" becomes 1 and "abc" becomes 99.
        if (viewModel.pagesText.value.isNotEmpty()) {
            pages.value = (viewModel.pagesText.value.toIntOrNull() ?: 99).coerceAtMost(99).coerceAtLeast(1)
        }
        // Writes the applied value back so the field shows what was actually used.
        viewModel.pagesText.value = pages.value.toString()
        // Keeps the current page inside the new range; index 4 with 3 pages becomes 2.
        viewModel.nowPageIndex.value = viewModel.nowPageIndex.value.coerceAtMost(pages.value - 1)
        optimizeInputText()
        viewModel.stretchLabelLength()
        labelPartsEndEdit(needRemoveFocus)
    }

    fun updateText() {
        text.value = getNumberingText(viewModel.nowPageIndex.value)
        viewModel.stretchLabelLength()
    }

    /**
     * start is only normalized, while step also loses leading zeros through removeZeroFill.
     */
    fun optimizeInputText() {
        start.value = TextUtils2.normalizeNumber(start.value)
        step.value = removeZeroFill(step.value)
    }

    /**
     * Strips leading zeros from the unsigned part but keeps the sign. An empty or all-zero string
     * becomes "0", and a bare fraction gets one zero back, so "-007" gives "-7", "000" gives "0"
     * and "00.5" gives ".5", then "0.5".
     */
    fun removeZeroFill(string: String): String {
        var str = TextUtils2.normalizeNumber(string)
        var sign = ""

        if (str.isNotEmpty()) {
            if (str.take(1) == "-") {
                sign = "-"
                str = str.drop(1)
            }
        }

        while (true) {
            if (str.isEmpty()) {
                str = "0"
                break
            } else if (str.take(1) == "0") {
                str = str.drop(1)
            } else {
                break
            }
        }
        if (str.take(1) == ".") {
            str = "0$str"
        }
        return TextUtils2.normalizeNumber(sign + str)
    }

    /**
     * Computes start + step × index in BigDecimal, treating an empty start or step as 1.0, caps it
     * at Constants.DefaultStyles.maxValue and fixes it to getDecimalDigit places. For example,
     * start "1.5", step "0.25" and index 2 give 2.00, which prints as "2.00".
     */
    fun getNumberingText(index: Int): String {
        val startValue = start.value.let { TextUtils2.normalizeNumber(it) }.ifEmpty { "1.0" }
        val startBigDecimal = BigDecimal(startValue)
        val stepValue = step.value.let { TextUtils2.normalizeNumber(it) }.ifEmpty { "1.0" }
        val stepBigDecimal = BigDecimal(stepValue)
        val maxNumber = Constants.DefaultStyles.maxValue
        val value = maxNumber.min(
            startBigDecimal.add(stepBigDecimal.multiply(BigDecimal(index)))
                .multiply(BigDecimal(10.0).pow(getDecimalDigit())) // 小数点以下の桁数を整数にする
                .round(MathContext.UNLIMITED)
                .divide(BigDecimal(10.0).pow(getDecimalDigit()), RoundingMode.HALF_EVEN),
        )
        var valueString = value.toString()
        var signedNumber: String
        // The sign is split off so that zero padding goes between "-" and the digits. With start
        // "-005" and a value of -5, the digits "5" are padded to "005" and the result is "-005".
        if (valueString.take(1) == "-") {
            valueString = valueString.substring(1)
            signedNumber = "-"
        } else {
            signedNumber = ""
        }

        val sp = valueString.split(".")
        // Pads on the left to the integer width of start. With zero padding, takeLast also keeps
        // only that many digits, so start "01" at value 100 shows "00".
        signedNumber += "0".repeat(max(getIntegerDigit() - sp[0].length, 0)) +
            if (isZeroPadding()) {
                sp[0].takeLast(getIntegerDigit())
            } else {
                sp[0]
            }
        // The fraction is cut or right-padded to exactly getDecimalDigit places, and it is added
        // even when the value has no fraction.
        if (getDecimalDigit() > 0) {
            signedNumber += if (sp.size > 1) {
                "." + sp[1].take(getDecimalDigit()) +
                    "0".repeat(max(getDecimalDigit() - sp[1].length, 0))
            } else {
                "." + "0".repeat(max(getDecimalDigit(), 0))
            }
        }

        return prefix.value + signedNumber + suffix.value
    }

    /**
     * Counts the characters before the point in start, ignoring a leading minus: "-012.5" gives 3
     * and "" gives 0.
     */
    fun getIntegerDigit(): Int {
        var str = start.value

        if (str.take(1) == "-") {
            str = str.drop(1)
        }

        return if (str.contains(".")) {
            str.split(".")[0].length
        } else {
            str.length
        }
    }

    /**
     * Uses the longer fraction of start and step, so start "1.5" with step "0.25" gives 2.
     */
    private fun getDecimalDigit(): Int {
        var startDecimalCount = 0
        var stepDecimalCount = 0

        if (start.value.contains(".") && start.value.split(".").size > 1) {
            startDecimalCount = start.value.split(".")[1].length
        }

        if (step.value.contains(".") && step.value.split(".").size > 1) {
            stepDecimalCount = step.value.split(".")[1].length
        }

        return max(startDecimalCount, stepDecimalCount)
    }
}
