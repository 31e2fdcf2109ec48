/*
 * A label part that shows text: the text and its style (font, size, spacing, bold, italic,
 * underline, invert, vertical, alignment) as observable values. The frame follows the text: a
 * change of text or style measures the text with FontUtil at drawFontSize, the font size capped so
 * the tallest line stays within 100 mm, and fits width and height to it. Dragging a corner scales
 * the font size with the height; the frame is fitted to the text when the drag ends. A double tap
 * opens the text field. It is drawn by labeleditor.textrender.drawTextLabelParts.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts

import android.graphics.Typeface
import androidx.compose.ui.geometry.Offset
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.CreateTextImage
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.entity.TextOption
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

open class TextLabelParts(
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
    viewModel: LabelEditViewModel,
) : LabelParts(x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, viewModel) {

    val text: Published<String> = Published(text) { _, _, _ -> updateTextProperty() }
    open val fontName: Published<String> = Published(fontName) { _, _, _ -> updateFontName() }
    open val fontSize: Published<Float> = Published(fontSize) { _, _, _ -> updateTextProperty() }
    open val charSpacing: Published<Float> = Published(charSpacing) { _, _, _ -> updateTextProperty() }
    open val lineSpacing: Published<Float> = Published(lineSpacing) { _, _, _ -> updateTextProperty() }
    open val isBold: Published<Boolean> = Published(isBold) { _, _, _ -> updateFontName() }
    open val isItalic: Published<Boolean> = Published(isItalic) { _, _, _ -> updateFontName() }
    open val isUnderline: Published<Boolean> = Published(isUnderline)
    open val isInvert: Published<Boolean> = Published(isInvert)
    open val isVertical: Published<Boolean> = Published(isVertical) { _, _, _ -> updateTextProperty() }
    open val textAlign: Published<TextAlign> = Published(textAlign)

    /** The size the text is drawn and measured at: fontSize, capped by maxDrawFontSize. */
    val drawFontSize: Published<Float> = Published(fontSize)

    /** The typeface of fontName, bold and italic; updateFontName refreshes it. */
    val typeface: Published<Typeface> = Published(FontUtil.getTypeface(fontName, isBold, isItalic))

    /** True while a menu slider for this part moves; the renderer then shows a plain box. */
    val isSliderChanging: Published<Boolean> = Published(false)

    /** maxDrawFontSize taken at the first step of a resize or font size change. */
    val maxDrawFontSizeOnResize: Published<Float> = Published(fontSize)

    /** fontSize at the first step of a corner drag, which the drag scales. */
    private var resizeStartFontSize = fontSize

    /** The largest font size, at most 240, at which the tallest line is within 100 mm. */
    val maxDrawFontSize: Float
        get() = CreateTextImage.getMaxDrawFontSize(viewModel.context, text.value, textOption(), viewModel.dpi.value)

    private fun textOption(): TextOption = TextOption().apply {
        fontInfo.fontName = fontName.value
        fontInfo.fontSize = fontSize.value
        fontInfo.bold = isBold.value
        fontInfo.italic = isItalic.value
        vertical = isVertical.value
        charSpacing = this@TextLabelParts.charSpacing.value
        lineSpacing = this@TextLabelParts.lineSpacing.value
    }

    /**
     * The pixel frame of text at fontSize with this part's spacing, direction and typeface.
     */
    fun getFrameSize(text: String, fontSize: Float): Size = FontUtil.getFrameSize(
        viewModel.context,
        text,
        fontSize,
        charSpacing = charSpacing.value.toInt(),
        lineSpacing = lineSpacing.value.toInt(),
        isVertical = isVertical.value,
        typeface = typeface.value,
        dpi = viewModel.dpi.value
    )

    fun updateFontName() {
        typeface.value = FontUtil.getTypeface(fontName.value, isBold.value, isItalic.value)
        updateTextProperty()
    }

    /**
     * Caps drawFontSize and fits the frame to the text; the corners away from anchor stay in place
     * (by default the top leading corner of the unmirrored part). Skipped while a resize or a font
     * size change handles the frame.
     */
    fun updateTextProperty(
        anchor: Anchor = Anchor.BottomTrailing.mirror(isMirrorHorizontal.value, isMirrorVertical.value)
    ) {
        if (isResize.value) return
        drawFontSize.value = min(fontSize.value, maxDrawFontSize)
        val oldWidth = width.value
        val oldHeight = height.value
        updateFrameSize(anchor)
        updatePivot(anchor, oldWidth, oldHeight)
    }

    /**
     * Sets width and height to the text's frame in millimetres (empty text is measured as "a"). The
     * edges opposite the anchor stay in place.
     */
    open fun updateFrameSize(anchor: Anchor) {
        val dpi = viewModel.dpi.value
        val size = getFrameSize(text.value.ifEmpty { "a" }, drawFontSize.value)
        val newWidth = UnitUtil.pixelToMM(size.width.toDouble(), dpi).toFloat()
        val newHeight = UnitUtil.pixelToMM(size.height.toDouble(), dpi).toFloat()
        if (anchor == Anchor.TopLeading || anchor == Anchor.BottomLeading) {
            x.value += width.value - newWidth
        }
        if (anchor == Anchor.TopLeading || anchor == Anchor.TopTrailing) {
            y.value += height.value - newHeight
        }
        width.value = newWidth
        height.value = newHeight
    }

    /**
     * The frame follows the drag, and the font size is scaled by the height against the height at
     * the start of the drag (whole points, at least 5).
     */
    override fun resizeAction(value: Offset, anchor: Anchor) {
        if (!isResize.value) {
            resizeStartFontSize = fontSize.value
            maxDrawFontSizeOnResize.value = maxDrawFontSize
        }
        labelPartsResizeAction(value, anchor)
        if (oldHeight.value > 0f) {
            fontSize.value = max(round(resizeStartFontSize * height.value / oldHeight.value), 5f)
        }
        drawFontSize.value = min(fontSize.value, maxDrawFontSizeOnResize.value)
    }

    fun labelPartsResizeAction(value: Offset, anchor: Anchor) {
        super.resizeAction(value, anchor)
    }

    /**
     * The handle's anchor is mirrored by the part's flips, as resizeAction receives it, so the same
     * edges stay in place when the frame is fitted to the text.
     */
    override fun resizeEnd(anchor: Anchor) {
        labelPartsResizeEnd(anchor)
        updateTextProperty(anchor.mirror(isMirrorHorizontal.value, isMirrorVertical.value))
    }

    fun labelPartsResizeEnd(anchor: Anchor) {
        super.resizeEnd(anchor)
    }

    /** A double tap opens the text field for the part's text. */
    override fun doubleTapAction() {
        viewModel.isActiveTextField.value = true
    }

    /** A text part with no text is empty and removed when editing ends. */
    override fun isEmpty(): Boolean = text.value.isEmpty()

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return TextLabelParts(
            x.value, y.value, width.value, height.value, isFocus.value, rotation.value,
            isMirrorHorizontal.value, isMirrorVertical.value, isLocked.value, text.value,
            fontName.value, fontSize.value, charSpacing.value, lineSpacing.value,
            isBold.value, isItalic.value, isUnderline.value, isInvert.value, isVertical.value,
            textAlign.value, viewModel
        ).also { it.updateFontName() }
    }
}
