/*
 * Creates text label parts, either empty with defaults derived from the editable area or restored
 * from a stored TextObject. The default path resolves a font name and size, measures a single "a"
 * in that font to get the initial part width and height in millimetres, and places the part at the
 * view model's add position. The restore path copies block geometry and text styling directly from
 * the TextObject. Both paths call updateFontName before returning.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts

import app.text.TextUtils2

import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.entity.TextObject
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory

class TextLabelPartsFactory {

    /**
     * create Default TextLabelParts Object
     */
    fun create(
        viewModel: LabelEditViewModel,
    ): TextLabelParts {
        // If viewModel.font() is null, the localized "common_default" string is used instead.
        val defaultFontName = viewModel.font() ?: TextUtils2.getLocalizedString("common_default", viewModel.context)
        // Unlike table cells, the default size here is fitted to the full editable height
        // converted to millimetres, with nothing subtracted.
        val defaultFontSize = LabelPartsFactory.defaultFontSize(
            viewModel,
            heightMM = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value).toFloat(),
            defaultFontName,
        )
        val typeFace = FontUtil.getTypeface(defaultFontName, false, false)
        // The initial frame is the pixel size of one "a" in the chosen font and size, so an empty
        // new part is roughly one character wide and tall.
        val frameSize = FontUtil.getFrameSize(
            viewModel.context,
            "a",
            defaultFontSize,
            charSpacing = 0,
            lineSpacing = 0,
            isVertical = false,
            typeface = typeFace,
            dpi = viewModel.dpi.value
        )
        val width = UnitUtil.pixelToMM(frameSize.width, viewModel.dpi.value)
        val height = UnitUtil.pixelToMM(frameSize.height, viewModel.dpi.value)

        // A newly added part is focused, upright and unflipped, with empty text and left
        // alignment.
        val defaultPartsLabel = TextLabelParts(
            x = viewModel.addPartsPositionX,
            y = viewModel.addPartsPositionY,
            width = width.toFloat(),
            height = height.toFloat(),
            isFocus = true,
            rotation = 0f,
            isMirrorHorizontal = false,
            isMirrorVertical = false,
            isLocked = false,
            text = "",
            fontName = defaultFontName,
            fontSize = defaultFontSize,
            charSpacing = 0f,
            lineSpacing = 0f,
            isBold = false,
            isItalic = false,
            isUnderline = false,
            isInvert = false,
            isVertical = false,
            textAlign = TextAlign.left,
            viewModel = viewModel,
        )

        defaultPartsLabel.updateFontName()

        return defaultPartsLabel
    }

    /**
     * create TextLabelParts Object from [TextObject]
     */
    fun create(
        textOption: TextObject,
        viewModel: LabelEditViewModel,
    ): TextLabelParts {
        // A restored part keeps its saved geometry, rotation, flips, lock and styling, but
        // isFocus always starts false.
        val textLabelParts = TextLabelParts(
            x = textOption.blockInfo.positionX.toFloat(),
            y = textOption.blockInfo.positionY.toFloat(),
            width = textOption.blockInfo.width.toFloat(),
            height = textOption.blockInfo.height.toFloat(),
            isFocus = false,
            rotation = textOption.blockInfo.rotation,
            isMirrorHorizontal = textOption.blockInfo.flopped,
            isMirrorVertical = textOption.blockInfo.flipped,
            isLocked = textOption.blockInfo.locked,
            text = textOption.text,
            fontName = textOption.textOption.fontInfo.fontName,
            fontSize = textOption.textOption.fontInfo.fontSize,
            charSpacing = textOption.textOption.charSpacing,
            lineSpacing = textOption.textOption.lineSpacing,
            isBold = textOption.textOption.fontInfo.bold,
            isItalic = textOption.textOption.fontInfo.italic,
            isUnderline = textOption.textOption.fontInfo.underline,
            isInvert = textOption.textOption.fontInfo.invert,
            isVertical = textOption.textOption.vertical,
            textAlign = textOption.textOption.textAlign,
            viewModel = viewModel,
        )

        // Called after construction, as in the default path, so both kinds of part finish their
        // font setup the same way.
        textLabelParts.updateFontName()

        return textLabelParts
    }
}
