/*
 * Builds barcode label parts and picks the 1D or 2D subclass by BarcodeType.isBarcode1d. One path
 * restores a part from a saved BarcodeObject, copying its block geometry, rotation, flip and lock
 * flags and its type-specific info, and leaves it unfocused. The other path makes a new, focused
 * part at the view model's add position, sizes it from the editable area's height and fills in
 * per-type defaults. The outer class only dispatches; the nested factories do the building and
 * hold no state.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.Barcode1dInfo
import com.epson.labeleditorcore.entity.Barcode2dInfo
import com.epson.labeleditorcore.entity.BarcodeObject
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.QRCodeEccLevel
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class BarcodeLabelPartsFactory {

    /**
     * Both nested factories are stateless, so one instance of each serves every create call.
     */
    private val barcode1dLabelPartsFactory: Barcode1dLabelPartsFactory = Barcode1dLabelPartsFactory()
    private val barcode2dLabelPartsFactory: Barcode2dLabelPartsFactory = Barcode2dLabelPartsFactory()

    fun create(barcodeOption: BarcodeObject, viewModel: LabelEditViewModel): BarcodeLabelParts {
        return if (barcodeOption.getType().isBarcode1d()) {
            // A 1D object must carry Barcode1dInfo and a 2D one Barcode2dInfo; if it is missing,
            // an IllegalStateException is thrown instead of building a part without its options.
            val info = barcodeOption.barcode1dInfo ?: throw IllegalStateException("LabelPartsFactory: barcode1dInfo is nil")
            barcode1dLabelPartsFactory.create(barcodeOption, info, viewModel)
        } else {
            val info = barcodeOption.barcode2dInfo ?: throw IllegalStateException("LabelPartsFactory: barcode2dInfo is nil")
            barcode2dLabelPartsFactory.create(barcodeOption, info, viewModel)
        }
    }

    fun create(type: BarcodeType, viewModel: LabelEditViewModel): BarcodeLabelParts {
        // A part made from just a type starts with an empty value string.
        return create(type, "", viewModel)
    }

    fun create(type: BarcodeType, value: String, viewModel: LabelEditViewModel): BarcodeLabelParts {
        return if (type.isBarcode1d()) {
            barcode1dLabelPartsFactory.create(type, value, viewModel)
        } else {
            barcode2dLabelPartsFactory.create(type, value, viewModel)
        }
    }

    class Barcode1dLabelPartsFactory {
        fun create(type: BarcodeType, value: String, viewModel: LabelEditViewModel): Barcode1dLabelParts {
            // A new 1D part is twice as wide as the editable area is tall, and its height equals
            // that height; both are converted from pixels to millimetres at the current dpi. For
            // example, a 100 px tall area gives a 200 by 100 px box before conversion. The part
            // shows its text, uses the view model's check digit for the type, and uses the first
            // label letter as both the NW-7 start and stop code.
            return Barcode1dLabelParts(
                x = viewModel.getAddPartsPositionX(),
                y = viewModel.getAddPartsPositionY(),
                width = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height * 2, viewModel.dpi.value.toDouble()).toFloat(),
                height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height , viewModel.dpi.value.toDouble()).toFloat(),
                isFocus = true,
                rotation = 0f,
                isMirrorHorizontal = false,
                isMirrorVertical = false,
                isLocked = false,
                barcodeValue = value,
                type = type,
                showContent = true,
                viewModel = viewModel,
                checkDigit = viewModel.getCheckDigit(type),
                startCode = Constants.DefaultStyles.labelLetters[0],
                stopCode = Constants.DefaultStyles.labelLetters[0]
            )
        }

        fun create(
            barcodeOption: BarcodeObject,
            barcode1dInfo: Barcode1dInfo,
            viewModel: LabelEditViewModel
        ): Barcode1dLabelParts {
            // A restored part keeps the saved box as is, without pixel conversion, and starts
            // unfocused.
            val text = barcodeOption.getText()
            val type = barcodeOption.getType()
            // Horizontal mirroring comes from the flopped flag and vertical mirroring from the
            // flipped flag.
            return Barcode1dLabelParts(
                x = barcodeOption.blockInfo.positionX.toFloat(),
                y = barcodeOption.blockInfo.positionY.toFloat(),
                width = barcodeOption.blockInfo.width.toFloat(),
                height = barcodeOption.blockInfo.height.toFloat(),
                isFocus = false,
                rotation = barcodeOption.blockInfo.rotation,
                isMirrorHorizontal = barcodeOption.blockInfo.flopped,
                isMirrorVertical = barcodeOption.blockInfo.flipped,
                isLocked = barcodeOption.blockInfo.locked,
                type = type,
                showContent = barcode1dInfo.hasText,
                viewModel = viewModel,
                checkDigit = barcode1dInfo.checkDigit,
                startCode = barcode1dInfo.nw7StartCode,
                stopCode = barcode1dInfo.nw7StopCode,
                barcodeValue = text
            )
        }
    }

    class Barcode2dLabelPartsFactory {

        fun create(type: BarcodeType, value: String, viewModel: LabelEditViewModel): Barcode2dLabelParts {

            // Only QR codes get an error-correction level (medium), and only Data Matrix gets a
            // shape (square) and a macro (none); every other 2D type gets null for all three.
            val qrEcc: QRCodeEccLevel? = if (type == BarcodeType.qrcode) QRCodeEccLevel.medium else null
            val shape: DatamatrixShape? = if (type == BarcodeType.datamatrix) DatamatrixShape.square else null
            val macro: DatamatrixMacro? = if (type == BarcodeType.datamatrix) DatamatrixMacro.none else null

            // A new 2D part is square: both sides equal the editable area's height in millimetres.
            // For example, a 100 px tall area gives a 100 by 100 px box before conversion.
            return Barcode2dLabelParts(
                x = viewModel.getAddPartsPositionX(),
                y = viewModel.getAddPartsPositionY(),
                width = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height , viewModel.dpi.value.toDouble()).toFloat(),
                height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height , viewModel.dpi.value.toDouble()).toFloat(),
                isFocus = true,
                rotation = 0f,
                isMirrorHorizontal = false,
                isMirrorVertical = false,
                isLocked = false,
                 value, type = type,
                level = qrEcc,
                shape = shape,
                macro = macro,
                viewModel = viewModel
            )
        }

        fun create(
            barcodeOption: BarcodeObject,
            barcode2dInfo: Barcode2dInfo,
            viewModel: LabelEditViewModel
        ): Barcode2dLabelParts {
            val text = barcodeOption.getText()
            val type = barcodeOption.getType()
            // The QR and Data Matrix options come from the saved info as is; the defaults used for
            // new parts are not applied, and flopped and flipped map to horizontal and vertical
            // mirroring as for 1D.
            return Barcode2dLabelParts(
                x = barcodeOption.blockInfo.positionX.toFloat(),
                y = barcodeOption.blockInfo.positionY.toFloat(),
                width = barcodeOption.blockInfo.width.toFloat(),
                height = barcodeOption.blockInfo.height.toFloat(),
                isFocus = false,
                rotation = barcodeOption.blockInfo.rotation,
                isMirrorHorizontal = barcodeOption.blockInfo.flopped,
                isMirrorVertical = barcodeOption.blockInfo.flipped,
                isLocked = barcodeOption.blockInfo.locked,
                type = type,
                level = barcode2dInfo.qrEcc,
                shape = barcode2dInfo.dmShape,
                macro = barcode2dInfo.dmMacro,
                viewModel = viewModel,
                barcodeValue = text
            )
        }
    }
}
