/*
 * Adapts the loader's barcode bitmap method to a six-argument function value. Content, type, 2D
 * flag, check-digit flag, width and height go straight through, and the result comes back
 * unchanged.
 */
package app.frame

import android.graphics.Bitmap
import com.epson.lwprint.sdk.LWPrintBarcode

class BarcodeFunction(private val owner: TapeLabelLoader) :
    Function6<String, LWPrintBarcode.Type, Boolean, Boolean, Int, Int, Bitmap?> {
    override fun invoke(
        value: String,
        type: LWPrintBarcode.Type,
        is2DBarcode: Boolean,
        includeCheckDigit: Boolean,
        width: Int,
        height: Int
    ): Bitmap? {
        return owner.makeBarcode1D(
            value,
            type,
            is2DBarcode,
            includeCheckDigit,
            width,
            height
        )
    }
}
