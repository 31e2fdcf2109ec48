/*
 * Binds the text-formatting controls of a parts menu to one or more text label parts. Each
 * property is a Published seeded from the primary part's current value, and its callback copies
 * each new value onto every part in the list. Font size also resizes each part's frame and pivot,
 * and the slider flag is mirrored to the shared view model. onChange closes an edit by clearing
 * the per-part slider and resize flags inside viewModel.changeProperty and stretching the label
 * length.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import kotlin.math.min
import kotlin.math.round

/**
 * The first argument only seeds initial values and supplies the view model; writes go to every
 * part in the list.
 */
class TextPartsBinder(textLabelParts: TextLabelParts,
                      textLabelPartsArray: List<TextLabelParts>) {
    private val viewModel: LabelEditViewModel = textLabelParts.viewModel

    /**
     * A single part is both the source of initial values and the only target of writes.
     */
    constructor(textLabelParts: TextLabelParts) : this(textLabelParts, listOf(textLabelParts))

    val fontName = Published(textLabelParts.fontName.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.fontName.value = newValue }
    }

    // A size that differs from the second value is rounded on the publisher; otherwise it is applied to every part.
    val fontSize = Published((
            if (textLabelParts is TableLabelParts.CellLabelParts)
                textLabelParts.cellFontSize
            else
                textLabelParts.fontSize
            ).value.toFloat()) { newValue, oldValue, publisher ->
                if (oldValue != newValue) {
                    // For example, 11.6 is written back as 12.0, and no part is touched on this
                    // path.
                    publisher.value = round(newValue.toDouble()).toFloat()
                } else {
                    textLabelPartsArray.forEach { textLabelParts ->
                        if (textLabelParts is TableLabelParts.CellLabelParts) {
                            textLabelParts.cellFontSize.value = newValue
                        } else {
                            // maxDrawFontSizeOnResize is captured once per resize because isResize
                            // stays true until onChange clears it, so later steps are capped
                            // against the value taken at the first step.
                            if (!textLabelParts.isResize.value) {
                                textLabelParts.isResize.value = true
                                textLabelParts.maxDrawFontSizeOnResize.value = textLabelParts.maxDrawFontSize
                            }
                            // The frame size is saved before the font changes so that updatePivot
                            // receives the width and height from before the change.
                            textLabelParts.oldWidth.value = textLabelParts.width.value
                            textLabelParts.oldHeight.value = textLabelParts.height.value
                            textLabelParts.fontSize.value = newValue
                            // The drawn size is capped, so a font size of 20 with a cap of 16
                            // draws at 16.
                            textLabelParts.drawFontSize.value = min(textLabelParts.fontSize.value,
                                    textLabelParts.maxDrawFontSizeOnResize.value)
                            // The bottom-trailing anchor is passed through mirror with the part's
                            // flip flags before both the frame and pivot updates.
                            val selectedAnchor = Anchor.BottomTrailing
                            textLabelParts.updateFrameSize(selectedAnchor.mirror(
                                    textLabelParts.isMirrorHorizontal.value,
                                    textLabelParts.isMirrorVertical.value))
                            textLabelParts.updatePivot(selectedAnchor.mirror(
                                    textLabelParts.isMirrorHorizontal.value,
                                    textLabelParts.isMirrorVertical.value),
                                    textLabelParts.oldWidth.value,
                                    textLabelParts.oldHeight.value)
                        }
                    }
                }
            }

    val bold = Published(textLabelParts.isBold.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.isBold.value = newValue }
    }

    val italic = Published(textLabelParts.isItalic.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.isItalic.value = newValue }
    }

    val underline = Published(textLabelParts.isUnderline.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.isUnderline.value = newValue }
    }

    val invert = Published(textLabelParts.isInvert.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.isInvert.value = newValue }
    }

    val vertical = Published(textLabelParts.isVertical.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.isVertical.value = newValue }
    }

    val textAlign = Published(textLabelParts.textAlign.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.textAlign.value = newValue }
    }

    val sliderChanging = Published(textLabelParts.isSliderChanging.value) { newValue, _, _ ->
        textLabelPartsArray.forEach { it.isSliderChanging.value = newValue }
        // The flag is also copied to the view model.
        viewModel.isSliderChanging.value = newValue
    }

    /**
     * The label's auto length flag, which stretchLabelLength reads.
     */
    val autoStretch = Published(ApplicationData.tapeLabel.labelEntity.autoLength) { newValue, _, _ ->
        ApplicationData.tapeLabel.labelEntity.autoLength = newValue
    }

    /**
     * Ends the edit, and the trailing Unit makes this lambda return Unit whatever changeProperty
     * returns.
     */
    val onChange = {
        viewModel.changeProperty {
            textLabelPartsArray.forEach { textLabelParts ->
                textLabelParts.isSliderChanging.value = false
                textLabelParts.isResize.value = false
            }
            viewModel.isSliderChanging.value = false
            // The label length is stretched only after the flags are cleared, inside the same
            // changeProperty call.
            viewModel.stretchLabelLength()
        }
        Unit
    }
}
