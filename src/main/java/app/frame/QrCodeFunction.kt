/*
 * Wraps the loader's QR bitmap method as a three-argument function value. Value, cell size and
 * error-correction quality are passed through, and the result is returned unchanged.
 */
package app.frame

import android.graphics.Bitmap
import com.epson.lwprint.sdk.LWPrintQRCode

class QrCodeFunction(private val owner: TapeLabelLoader) :
    Function3<String, Int, LWPrintQRCode.DataCorrectQuality, Bitmap?> {
    override fun invoke(
        value: String,
        cellSize: Int,
        quality: LWPrintQRCode.DataCorrectQuality
    ): Bitmap? {
        return owner.makeQRCode(
            value,
            cellSize,
            quality
        )
    }
}
