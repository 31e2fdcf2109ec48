/*
 * Builds PDF label parts either from rendered page bitmaps or from a stored PdfObject whose pages
 * are data URLs. Both paths show the first page, take the aspect ratio from it, and make its
 * threshold image. They pass every page to PDFLabelParts so later page changes work. The first
 * path adds a focused part at the view model's add position; the second restores the stored
 * block's layout and settings.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts

import android.graphics.Bitmap

import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.entity.PdfObject
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

import app.bitmap.scaleToFitLongSide
import print.NativePrintProxy

class PDFLabelPartsFactory {

    fun create(images: List<Bitmap>, sources: List<String>, viewModel: LabelEditViewModel): ImageLabelParts {
        images.isEmpty()
        // The first page sets the ratio, so the list must hold at least one bitmap.
        val aspectRatio = images[0].width.toFloat() / images[0].height.toFloat()
        val originalImage = images[0]
        val trimmedImage = viewModel.trimViewAreaImage(originalImage)
        val dither = DitherMethod.threshold
        val thresholdImage = dither.getThresholdImage(trimmedImage, 128)
        // Height is the editable area's pixel height in mm at the view model's dpi, and width is
        // that times the page ratio; a 2:1 page in a 30 mm area becomes 60 by 30 mm.
        return PDFLabelParts(
            viewModel.addPartsPositionX,
            viewModel.addPartsPositionY,
            originalImage.width.toFloat() / originalImage.height.toFloat() * UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat(),
            UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat(),
            true,
            0f,
            false,
            false,
            false,
            thresholdImage,
            dither,
            128.0f,
            originalImage,
            aspectRatio,
            false,
            images,
            sources,
            viewModel
        )
    }

    fun create(pdfOption: PdfObject, viewModel: LabelEditViewModel): PDFLabelParts {
        val images = ArrayList<Bitmap>()
        // Each data URL becomes one page in source order; a source that decodes to null ends
        // creation through the !! check.
        for (s in pdfOption.source) {
            val image = NativePrintProxy.decodeDataUrl(s)
            images.add(image!!)
        }

        viewModel.pages.value = images.size

        val aspectRatio = images[0].width.toFloat() / images[0].height.toFloat()
        val dither = pdfOption.dither
        viewModel.pages.value = images.size
        val width = pdfOption.blockInfo.width.toFloat()
        val height = pdfOption.blockInfo.height.toFloat()

        // The block's mm size is converted to pixels at the print resolution and the first page
        // scaled to fit its long side, or left unscaled if scaling gives null; only the threshold
        // image uses this copy.
        val image = images[0].scaleToFitLongSide(Size(UnitUtil.MMToPixel(width.toDouble(), viewModel.printResolution.value.toDouble()).toFloat(), UnitUtil.MMToPixel(height.toDouble(), viewModel.printResolution.value.toDouble()).toFloat())) ?: images[0]

        return PDFLabelParts(
            pdfOption.blockInfo.positionX.toFloat(),
            pdfOption.blockInfo.positionY.toFloat(),
            width,
            height,
            false,
            pdfOption.blockInfo.rotation,
            pdfOption.blockInfo.flopped,
            pdfOption.blockInfo.flipped,
            pdfOption.blockInfo.locked,
            dither.getThresholdImage(image, pdfOption.threshold),
            dither,
            pdfOption.threshold.toFloat(),
            images[0],
            aspectRatio,
            false,
            images,
            pdfOption.source,
            viewModel
        )
    }
}
