package print

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Turns the page images a PDF object keeps as data URLs back into bitmaps. */
object NativePrintProxy {
    /** "data:image/png;base64,...." (or bare base64) to a bitmap; null when it does not decode. */
    fun decodeDataUrl(dataUrl: String): Bitmap? {
        val bytes = try {
            Base64.decode(dataUrl.substringAfter("base64,"), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
