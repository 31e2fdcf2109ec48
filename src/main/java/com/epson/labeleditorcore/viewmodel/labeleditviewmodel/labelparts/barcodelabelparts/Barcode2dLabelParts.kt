/*
 * Represents a QR Code or Data Matrix part on a label and rebuilds its image through the view
 * model whenever the value or a symbology setting changes. It keeps an aspect ratio that is
 * recomputed after every rebuild and then drives resizing, so a corner drag changes only the width
 * and the height follows the ratio. Data Matrix images also reshape the part, because the height
 * is taken from the generated image's proportions. QR images are produced at a fixed pixel size. A
 * Data Matrix shape change also stretches the label and reports an error when a rectangle cannot
 * be generated.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts

import androidx.compose.ui.geometry.Offset
import app.bitmap.resizeBitmap
import app.printer.error.PrintError
import app.text.dpToPx
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.QRCodeEccLevel
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

open class Barcode2dLabelParts(
    x: Float, y: Float, width: Float, height: Float, isFocus: Boolean, rotation: Float, isMirrorHorizontal: Boolean, isMirrorVertical: Boolean, isLocked: Boolean,
    barcodeValue: String, type: BarcodeType, level: QRCodeEccLevel?, shape: DatamatrixShape?, macro: DatamatrixMacro?, viewModel: LabelEditViewModel
) : BarcodeLabelParts(x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, barcodeValue, type, viewModel) {
    enum class Barcode2dType(val rawValue: String) {
        QRCode("QRCode"),
        DataMatrix("DataMatrix");

        val barcodeType: BarcodeType
            get() = when (this) {
                QRCode -> BarcodeType.qrcode
                DataMatrix -> BarcodeType.datamatrix
            }
    }

    /**
     * This is read with !! when a QR code is built, so it must be set for QR parts.
     */
    val errorCorrectionLevel = OptionalPublished(level, didSet = { _, _, _ -> setBarcodeImage() })
    /**
     * The shape change rebuilds the image and stretches the label first, so the null check below
     * sees the result for the new shape. A successful change and a failed square symbol both go to
     * changeProperty.
     */
    val dataMatrixModel = OptionalPublished(shape, didSet = { shapeValue, _, _ ->
        setBarcodeImage()
        viewModel.stretchLabelLength()
        // A rectangular symbol that could not be generated is reported as an error
        if (barcodeImage.value == null && shapeValue == DatamatrixShape.rectangle) {
            viewModel.applicationError.value = PrintError.BarcodeInputError
        } else {
            viewModel.changeProperty()
        }
    })
    /**
     * This is read with !! when a Data Matrix is built, as is the shape.
     */
    val datamatrixMacro = OptionalPublished(macro, didSet = { _, _, _ -> setBarcodeImage() })

    /**
     * This is width over height, so 20 by 10 gives 2. It changes only at construction and at the
     * end of setBarcodeImage, never during a drag.
     */
    private var aspectRatio: Float = width.div(height)

    /**
     * Keeps y, the top edge, fixed and grows or shrinks downward. With a ratio of 2 and a width of
     * 30, the height becomes 15.
     */
    private fun bottomAnchorVertical() {
        height.value = width.value.div(aspectRatio)
    }

    /**
     * QR parts keep their size. A Data Matrix part is reset to a square, or to a height of half
     * its width for any other shape, so a width of 20 gives a height of 10.
     */
    private fun setNullBarcode2DImage() {
        barcodeImage.value = null
        if (type.value == BarcodeType.datamatrix) {
            height.value = if (dataMatrixModel.value == DatamatrixShape.square) width.value else width.value / 2
        }
    }

    // Keeps the bottom edge fixed while the height follows the aspect ratio
    private fun topAnchorVertical() {
        // For example, with height 20, new width 30 and ratio 1, y moves up by 10 and the height
        // becomes 30, so y plus height is unchanged.
        y.value += (height.value - width.value.div(aspectRatio))
        height.value = width.value.div(aspectRatio)
    }

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return Barcode2dLabelParts(
            x.value,
            y.value,
            width.value,
            height.value,
            isFocus.value,
            rotation.value,
            isMirrorHorizontal.value,
            isMirrorVertical.value,
            isLocked.value,
            barcodeValue.value,
            type.value,
            errorCorrectionLevel.value,
            dataMatrixModel.value,
            datamatrixMacro.value,
            viewModel
        ).apply {
            // Carries over the source's image rather than building it again.
            barcodeImage.value = this@Barcode2dLabelParts.barcodeImage.value
        }
    }

    override fun getInputMaxValue(): Int {
        // Passes null for the check-digit slot, which only 1D parts use, and passes the current
        // shape so Data Matrix limits follow it.
        return viewModel.getBarcodeInputMaxValue(type.value, null, barcodeValue.value, dataMatrixModel.value)
    }


    override fun resizeAction(dragAmount: Offset, anchor: Anchor) {
        // The first call of a drag records the starting size. Later calls reuse those values
        // because isResize is already set.
        if (!isResize.value) {
            oldWidth.value = width.value
            oldHeight.value = height.value
            isResize.value = true
        }
        // Only the horizontal drag component is used. The vertical helpers then derive the height
        // from the width and aspectRatio, so the symbol keeps its proportions.
        val offset = dragAmount.x
        val currentW = width.value
        val currentH = height.value
        when (anchor) {
            Anchor.TopLeading -> {
                leadingAnchorHorizontal(locationX = offset, minWidth = 1.8f, maxWidth = 100F)
                topAnchorVertical()
            }

            Anchor.BottomLeading -> {
                leadingAnchorHorizontal(locationX = offset, minWidth = 1.8f, maxWidth = 100F)
                bottomAnchorVertical()
            }

            Anchor.TopTrailing -> {
                // Trailing anchors pass the proposed new width rather than the raw offset.
                trailingAnchorHorizontal(locationX = width.value + offset, minWidth = 1.8f, maxWidth = 100F)
                topAnchorVertical()
            }

            Anchor.BottomTrailing -> {
                trailingAnchorHorizontal(locationX = width.value + offset, minWidth = 1.8f, maxWidth = 100F)
                bottomAnchorVertical()
            }

            else -> {}
        }
        // The pivot is updated from the size before this step, for every anchor, including the
        // edge anchors that change nothing.
        updatePivot(anchor, currentW, currentH)
    }

    override fun setBarcodeImage() {
        if (barcodeValue.value.isNotEmpty()) {
            if (type.value == BarcodeType.qrcode) {
                // QR images are always requested at the pixel size of 50 mm at a resolution of
                // 300, regardless of the part's width or the view model's resolutions.
                val qrCodeImage = UnitUtil.MMToPixel(50.0, 300.0).toFloat()
                barcodeImage.value = viewModel.makeQRCode(
                    barcodeValue.value,
                    qrCodeImage.toInt(),
                    errorCorrectionLevel.value!!.errorCorrectionLevel
                )
            } else if (type.value == BarcodeType.datamatrix) {
                // A value is encoded only when getRestrictionValue returns it unchanged for the
                // current shape. A value it would alter falls through to the cleared image.
                val dataMatrixImage = if (barcodeValue.value == type.value.getRestrictionValue(
                        value = barcodeValue.value,
                        model = dataMatrixModel.value
                    )
                ) {
                    val barcode = viewModel.makeDataMatrix(barcodeValue.value, dataMatrixModel.value!!.datamatrixShape, datamatrixMacro.value!!.datamatrixMacro)
                    // The width stays fixed and the height follows the generated image, so a 20 mm
                    // wide part and a 2:1 image give 10 mm. Both sizes are then converted to
                    // pixels at the dpi, and the bitmap is scaled to them.
                    barcode?.let { image ->
                        val imageRatio = image.width.toFloat() / image.height
                        height.value = width.value.div(imageRatio)
                        val widthPixel = dpToPx(UnitUtil.MMToPixel(width.value, viewModel.dpi.value.toDouble()).toFloat(), viewModel.context)
                        val heightPixel = dpToPx(UnitUtil.MMToPixel(height.value, viewModel.dpi.value.toDouble()).toFloat(), viewModel.context)
                        barcodeImage.value = resizeBitmap(image, Size(widthPixel, heightPixel), false)
                    } ?: run {
                        setNullBarcode2DImage()
                    }
                } else null
                // This is reached only for a value the restriction would change, because a failed
                // build is already cleared inside the let.
                dataMatrixImage ?: run { setNullBarcode2DImage() }
            }
        } else {
            setNullBarcode2DImage()
        }

        // Recomputed after every attempt, including the cleared cases, so the next resize keeps
        // the proportions just set. For a cleared square Data Matrix, the ratio becomes 1.
        aspectRatio = width.value.div(height.value)
    }
}
