/*
 * Builds ImageLabelParts either from a stored ImageObject or for an image or symbol newly added in
 * the editor. The stored path decodes the data URL source, takes the aspect ratio from the decoded
 * bitmap and, for non-symbols, scales and dithers it to the block's size in printer pixels, so the
 * part starts with a finished image. The new-part path reads the picked image, trimmed image, dpi
 * and editable area from the view model. A new symbol starts square, without an image and
 * unconfirmed, waiting for setSymbolImage and the confirm step in endEdit.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts

import app.bitmap.scaleToFitLongSide
import app.text.TextUtils2
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.entity.ImageObject
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlin.math.min

/**
 * Holds no state; every create call works only from its arguments and the view model.
 */
class ImageLabelPartsFactory {
    fun create(
        imageOption: ImageObject,
        viewModel: LabelEditViewModel,
    ): ImageLabelParts {
        // Block sizes are treated as millimetres: they are converted to printer pixels only for
        // scaling, and the part keeps the millimetre values.
        val width = imageOption.blockInfo.width.toFloat()
        val height = imageOption.blockInfo.height.toFloat()
        val resolutionValue = viewModel.printResolution.value.toInt().toDouble()
        val printerWidth = UnitUtil.MMToPixel(width, resolutionValue).toFloat()
        val printerHeight = UnitUtil.MMToPixel(height, resolutionValue).toFloat()
        // The source is decoded even when the object reports empty; in that case the result is
        // dropped.
        val decodedImage = TextUtils2.decodeBase64Bitmap(imageOption.source)
        val trimmedImage =
            if (imageOption.isEmpty) {
                null
            } else {
                // A non-empty object must decode to a bitmap, otherwise the !! throws.
                decodedImage!!
            }
        val resizedTrimmedImage =
            trimmedImage?.scaleToFitLongSide(
                targetSize = Size(printerWidth, printerHeight),
            )
        // Ratio of the unscaled decoded bitmap, e.g. 600×400 gives 1.5; with no bitmap it is 1.
        val aspectRatio =
            if (trimmedImage != null) {
                trimmedImage.width.toFloat() / trimmedImage.height.toFloat()
            } else {
                1f
            }
        val dither = imageOption.dither
        val positionX = imageOption.blockInfo.positionX.toFloat()
        val positionY = imageOption.blockInfo.positionY.toFloat()
        val rotation = imageOption.blockInfo.rotation
        val isMirrorHorizontal = imageOption.blockInfo.flopped
        val isMirrorVertical = imageOption.blockInfo.flipped
        val isLocked = imageOption.blockInfo.locked

        // A non-symbol needs a scaled bitmap here, so an empty non-symbol would throw; a symbol
        // keeps the unscaled decoded bitmap without dithering.
        val image =
            if (!imageOption.isSymbol) {
                dither.getThresholdImage(
                    resizedTrimmedImage!!,
                    imageOption.threshold,
                )
            } else {
                trimmedImage
            }
        val threshold = imageOption.threshold.toFloat()
        val isSymbol = imageOption.isSymbol
        val symbolName = imageOption.symbolName
        // Parts loaded from storage start unfocused and already confirmed.
        return ImageLabelParts(
            x = positionX,
            y = positionY,
            width = width,
            height = height,
            isFocus = false,
            rotation = rotation,
            isMirrorHorizontal = isMirrorHorizontal,
            isMirrorVertical = isMirrorVertical,
            isLocked = isLocked,
            image = image,
            dither = dither,
            threshold = threshold,
            trimmedImage = trimmedImage,
            aspectRatio = aspectRatio,
            isSymbol = isSymbol,
            symbolName = symbolName,
            isConfirm = true,
            viewModel = viewModel,
        )
    }

    /**
     * For a non-symbol the view model must already hold pickedImage and trimmedImage, or the !!
     * throws.
     */
    fun create(
        isSymbol: Boolean,
        viewModel: LabelEditViewModel,
    ): ImageLabelParts {
        if (!isSymbol) {
            val image = viewModel.pickedImage.value!!

            val trimmedImage = viewModel.trimmedImage!!
            val w = image.width.toFloat()
            val h = image.height.toFloat()
            val aspectRatio = w / h
            // Pixel height capped at the editable area's height, then converted to millimetres
            // with the view model's dpi; width follows from the ratio. E.g. an 800×400 image with
            // an editable height of 300 gets its height from 300 pixels and twice that as width.
            val height: Float =
                UnitUtil.pixelToMM(
                    min(h.toDouble(), viewModel.editableLocalRect.value.height.toDouble()),
                    viewModel.dpi.value.toDouble(),
                ).toFloat()
            val width: Float = height * aspectRatio
            return ImageLabelParts(
                x = viewModel.addPartsPositionX,
                y = viewModel.addPartsPositionY,
                width = width,
                height = height,
                isFocus = true,
                rotation = 0f,
                isMirrorHorizontal = false,
                isMirrorVertical = false,
                isLocked = false,
                image = image,
                dither = DitherMethod.threshold,
                threshold = viewModel.threshold.toFloat(),
                trimmedImage = trimmedImage,
                aspectRatio = aspectRatio,
                isSymbol = isSymbol,
                symbolName = null,
                isConfirm = true,
                viewModel = viewModel,
            )
        }

        // A new symbol is a square whose side is the editable area's height in millimetres, with
        // no image, ratio 1 and isConfirm false, so its first endEdit confirms it.
        return ImageLabelParts(
            x = viewModel.addPartsPositionX,
            y = viewModel.addPartsPositionY,
            width =
                UnitUtil.pixelToMM(
                    viewModel.editableLocalRect.value.height,
                    viewModel.dpi.value.toDouble(),
                ).toFloat(),
            height =
                UnitUtil.pixelToMM(
                    viewModel.editableLocalRect.value.height,
                    viewModel.dpi.value.toDouble(),
                ).toFloat(),
            isFocus = true,
            rotation = 0f,
            isMirrorHorizontal = false,
            isMirrorVertical = false,
            isLocked = false,
            image = null,
            dither = DitherMethod.threshold,
            threshold = viewModel.threshold.toFloat(),
            trimmedImage = null,
            aspectRatio = 1f,
            isSymbol = isSymbol,
            symbolName = null,
            isConfirm = false,
            viewModel = viewModel,
        )
    }
}
