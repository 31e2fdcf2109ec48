package com.epson.lwprint.sdk

import android.app.Application
import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Job 26: the images LWPrintBarcode and LWPrintDataMatrix make for a barcode part read back, with
// zxing's reader, as the code that was given (QR codes: QrCodePartTest, through the editor's part).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarcodeImageTest {
    @Test
    fun barcodeImagesReadBackAsTheirCode() {
        val code128 = LWPrintBarcode.makeCode("LW-2024".toByteArray(), LWPrintBarcode.Type.CODE128, LWPrintBarcode.Width.Large,
            LWPrintBarcode.Ratio.Medium, true, false, 120, 360)!!
        assertEquals("LW-2024", decode(code128, BarcodeFormat.CODE_128))
        val dm = LWPrintDataMatrix.makeCode("ABC123".toByteArray(), LWPrintDataMatrix.ShapeType.Square, LWPrintDataMatrix.PrefixType.None, 1)
        val big = Bitmap.createScaledBitmap(dm, dm.width * 4, dm.height * 4, false)
        assertEquals("ABC123", decode(big, BarcodeFormat.DATA_MATRIX))
    }

    // JAN-13 given 12 digits gets its check digit; a code the type can't hold, or an empty one,
    // gives no image instead of an exception.
    @Test
    fun checkDigitAndCodesThatDoNotFit() {
        val jan = LWPrintBarcode.makeCode("490123456789".toByteArray(), LWPrintBarcode.Type.JAN13, LWPrintBarcode.Width.Large,
            LWPrintBarcode.Ratio.Medium, false, true, 100, 180)!!
        assertEquals("4901234567894", decode(jan, BarcodeFormat.EAN_13))
        assertNull(LWPrintBarcode.makeCode("49AB".toByteArray(), LWPrintBarcode.Type.JAN13, LWPrintBarcode.Width.Small,
            LWPrintBarcode.Ratio.Medium, false, true, 100, 180))
        assertNull(LWPrintBarcode.makeCode(ByteArray(0), LWPrintBarcode.Type.CODE39, LWPrintBarcode.Width.Small,
            LWPrintBarcode.Ratio.Medium, false, true, 100, 180))
        assertNull(LWPrintQRCode.makeCode(ByteArray(3000) { 'x'.code.toByte() }, 1, LWPrintQRCode.DataCorrectQuality.High, false))
    }
}

// The code a barcode image reads as with zxing's reader (also used by the editor's QR code test).
fun decode(image: Bitmap, format: BarcodeFormat): String {
    // Transparent counts as white, as on the tape.
    val px = IntArray(image.width * image.height)
    image.getPixels(px, 0, image.width, 0, 0, image.width, image.height)
    for (i in px.indices) if (px[i] ushr 24 < 128) px[i] = -1
    val margin = 8
    val w = image.width + 2 * margin
    val h = image.height + 2 * margin
    val framed = IntArray(w * h) { -1 }
    for (y in 0 until image.height) System.arraycopy(px, y * image.width, framed, (y + margin) * w + margin, image.width)
    val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(format), DecodeHintType.PURE_BARCODE to false, DecodeHintType.TRY_HARDER to true)
    return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, framed))), hints).text
}
