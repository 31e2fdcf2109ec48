/*
 * Holds the editable state of one barcode on a label and is the shared base for the 1D and 2D
 * parts. Value and type are Published holders whose callbacks call setBarcodeImage, which does
 * nothing here and is open for subclasses. isEmpty and endEdit check the image first, then the
 * view model's isTextConfirm flag, then the value.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts

import android.graphics.Bitmap
import app.printer.error.PrintError
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import androidx.compose.foundation.text.KeyboardOptions

open class BarcodeLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    barcodeValue: String,
    type: BarcodeType,
    viewModel: LabelEditViewModel
) : LabelParts(x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, viewModel) {

    /**
     * The callback ignores its three arguments and rebuilds the image from the current value and
     * type.
     */
    val barcodeValue = Published(barcodeValue, null, { _, _, _ -> setBarcodeImage() }, null)
    val type = Published(type, null, { _, _, _ -> setBarcodeImage() }, null)
    /**
     * Starts as null; a non-null bitmap alone makes isEmpty return false and lets endEdit finish
     * at once.
     */
    val barcodeImage = OptionalPublished<Bitmap>(null, null, null, null)

    override fun isEmpty(): Boolean {
        if (barcodeImage.value != null) {
            return false
        }

        // With no image, unconfirmed text counts as empty even when a value has been typed.
        if (!viewModel.isTextConfirm.value) {
            return true
        }

        return barcodeValue.value.isEmpty()
    }

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        val newLabelParts = BarcodeLabelParts(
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
            viewModel
        )
        // The constructor takes no image, so the bitmap is set afterwards; the copy shares the
        // same bitmap reference.
        newLabelParts.barcodeImage.value = barcodeImage.value
        return newLabelParts
    }

     fun getKeyboardType(): KeyboardOptions {
        var keyboardType = KeyboardOptions.Default

        // 2D types always get the standard keyboard. The loop never breaks, so if several entries
        // match this type, the last one wins.
        if (type.value.isBarcode1d()) {
            for (data in viewModel.barcodeDataArray) {
                if (data.typeName.barcodeType == this.type.value) {
                    keyboardType = data.charaType.getKeyboardType()
                }
            }
        }
        return  keyboardType
    }

    open fun setBarcodeImage() {

    }

    override fun doubleTapAction() {
        viewModel.isActiveTextField.value = true
    }

    override fun endEdit(needRemoveFocus: Boolean) {
        if (barcodeImage.value != null) {
            // バーコードイメージが正常の場合
            labelPartsEndEdit(needRemoveFocus)
        } else {
            if (!viewModel.isTextConfirm.value) {
                // isTextConfirmが一度も押されていない場合
                labelPartsEndEdit(needRemoveFocus)
            } else {
                // Reached only with no image and confirmed text. An empty value is accepted, but a
                // non-empty one raises BarcodeInputError, clears isTextConfirm and leaves the edit
                // open.
                if (barcodeValue.value.isEmpty()) {
                    // バーコードの値が空の場合は正常
                    labelPartsEndEdit(needRemoveFocus)
                } else {
                    // バーコードの値が異常の場合
                    viewModel.applicationError.value = PrintError.BarcodeInputError
                    viewModel.isTextConfirm.value = false
                }
            }
        }
    }

    open fun getInputMaxValue(): Int {
        // Both nullable arguments are null here, and subclasses can override this.
        return viewModel.getBarcodeInputMaxValue(this.type.value, null, barcodeValue.value,  null)
    }
}
