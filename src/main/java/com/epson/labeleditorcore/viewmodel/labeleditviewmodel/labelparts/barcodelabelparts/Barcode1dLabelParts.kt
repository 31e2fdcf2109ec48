/*
 * Represents a one-dimensional barcode placed on a label and keeps its rendered image in step with
 * its settings. Each published setting rebuilds the image through setBarcodeImage when it changes.
 * The check-digit setting first trims the value if the new maximum length is shorter.
 * setBarcodeImage looks up the allowed length for the current type in the view model's barcode
 * data and asks the view model to build the image. If that fails, it clears the image and resets
 * the width to a default, and in every case it then lets the view model stretch the label length.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

open class Barcode1dLabelParts(
    x: Float, y: Float, width: Float, height: Float, isFocus: Boolean, rotation: Float, isMirrorHorizontal: Boolean, isMirrorVertical: Boolean, isLocked: Boolean,
    barcodeValue: String, type: BarcodeType, showContent: Boolean, checkDigit: Boolean, startCode: String, stopCode: String, viewModel: LabelEditViewModel
) : BarcodeLabelParts(x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, barcodeValue, type, viewModel) {
    enum class Barcode1dType(val rawValue: String) {
        Jan8("EAN-8"),
        Jan9("EAN-13"),
        Code39("CODE39"),
        Code128("CODE128"),
        UPCA("UPC-A"),
        UPCE("UPC-E"),
        NW7("CODABAR"),
        ITF("ITF");

        /**
         * This is an exhaustive when, so adding a constant requires adding its BarcodeType mapping
         * here.
         */
        val barcodeType: BarcodeType
            get() = when (this) {
                Jan8 -> BarcodeType.jan8
                Jan9 -> BarcodeType.jan13
                Code39 -> BarcodeType.code39
                Code128 -> BarcodeType.code128
                UPCA -> BarcodeType.upca
                UPCE -> BarcodeType.upce
                NW7 -> BarcodeType.nw7
                ITF -> BarcodeType.itf
            }
    }

    val isShowContent = Published(showContent, didSet = { _, _, _ -> setBarcodeImage() })
    val isCheckDigit = Published(checkDigit, didSet = { _, _, _ ->
        // Trim the value when the check digit setting lowers the allowed length
        if (this.barcodeValue.value.length > getInputMaxValue()) {
            this.barcodeValue.value = this.barcodeValue.value.take(getInputMaxValue())
        } else {
            setBarcodeImage()
        }
    })
    val startCode = Published(startCode, didSet = { _, _, _ -> setBarcodeImage() })
    val stopCode = Published(stopCode, didSet = { _, _, _ -> setBarcodeImage() })

    // Allowed value length of the last barcode data entry matching this type
    private val valueRange: ClosedRange<Int>
        get() {
            // The range stays 0..0 when no entry matches, so any non-empty value fails the length
            // check in setBarcodeImage and the cleared image is used.
            var range = 0..0
            viewModel.barcodeDataArray.map {
                if (it.typeName.barcodeType == this.type.value) {
                    range = IntRange(it.minNumber, it.maxNumber)
                }
            }
            return range
        }

    val canCheckDigitSetting: Boolean
        get() {
            // The last matching entry wins, and the result is false when the type has no entry.
            var canSetting = false
            viewModel.barcodeDataArray.map {
                if (it.typeName.barcodeType == this.type.value) {
                    canSetting = it.checkDigitSetting
                }
            }
            return canSetting
        }

    /**
     * The width is overwritten with this value whenever the image is cleared.
     */
    private var minWidth: Float = width

    // NW7 values are wrapped in their start and stop codes
    private fun barcodeValueForMake(): String {
        // For example, start code A, value 123 and stop code B build A123B, while other types pass
        // the value unchanged.
        if (type.value == BarcodeType.nw7) {
            return startCode.value + barcodeValue.value + stopCode.value
        }
        return barcodeValue.value
    }

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return Barcode1dLabelParts(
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
            isShowContent.value,
            isCheckDigit.value,
            startCode.value,
            stopCode.value,
            viewModel
        ).apply {
            // Carries over the source's current image instead of building it again.
            barcodeImage.value = this@Barcode1dLabelParts.barcodeImage.value
        }
    }

    override fun getInputMaxValue(): Int {
        // Passes null as the last argument, the slot the 2D part fills with its Data Matrix shape.
        return viewModel.getBarcodeInputMaxValue(type.value, isCheckDigit.value, barcodeValue.value, null)
    }


    override fun setBarcodeImage() {
        // An image is requested only for a non-empty value whose length lies in the type's range.
        // For example, a range of 8..8 with a 7-character value goes straight to the cleared
        // image.
        val barcode1DImage =
            if (barcodeValue.value.isNotEmpty() && (valueRange.contains(barcodeValue.value.length))) {
                // The target size is twice the part height in millimetres, converted at the print
                // resolution, so a 10 mm tall part asks for 20 mm worth of pixels.
                val barcodeWidth = UnitUtil.MMToPixel((height.value * 2).toDouble(), viewModel.printResolution.value.toInt().toDouble()).toFloat()
                // type.value.format must be non-null for every type that reaches this call. A null
                // result from the view model also ends on the cleared image.
                viewModel.makeBarcode1D(
                    barcodeValueForMake(),
                    type.value.getFormat()!!,
                    isShowContent.value,
                    isCheckDigit.value,
                    barcodeWidth.toInt(),
                    viewModel.printResolution.value.toInt()
                )?.apply {
                    if (type.value.isLongBarcode() && isResizedCreateImage) {
                        isResizedCreateImage = false
                    }
                    barcodeImage.value = this
                }
            } else null
        // Covers both the out-of-range branch and a failed build.
        barcode1DImage ?: run {
            setNullBarcode1DImage()
        }

        // Runs after every attempt, successful or not, so the label length reflects either the new
        // image or the reset width.
        viewModel.stretchLabelLength()
    }

    private var isResizedCreateImage: Boolean = false

    open fun setNullBarcode1DImage() {
        // The default width is twice the editable area's height, converted from pixels to
        // millimetres at the view model's dpi.
        minWidth = UnitUtil.pixelToMM((viewModel.editableLocalRect.value.height * 2), viewModel.dpi.value.toDouble()).toFloat()
        width.value = minWidth
        barcodeImage.value = null
    }
}
