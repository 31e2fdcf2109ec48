/*
 * A six-argument function value over the loader's barcode bitmap call. Every argument is forwarded
 * with the same meaning, and the result comes back as Bitmap? without conversion.
 */
package app.frame

import android.graphics.Bitmap
import com.epson.lwprint.sdk.LWPrintBarcode

class BarcodeFunctionB(private val owner: TapeLabelLoader) :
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
