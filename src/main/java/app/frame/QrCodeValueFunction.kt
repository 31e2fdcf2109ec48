/*
 * Exposes the loader's QR bitmap method as a function value. It forwards the text, cell size and
 * correction quality and returns whatever comes back.
 */
package app.frame

import android.graphics.Bitmap
import com.epson.lwprint.sdk.LWPrintQRCode

class QrCodeValueFunction(private val owner: TapeLabelLoader) :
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
