package com.epson.labeleditorcore

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// Job 27: with the camera permission granted, the editor's Scan tool reads the picture
// the camera stand-in is given (a QR code) and adds its code as a QR code part, which the editor draws.
class ScanBarcodeTest : EditorJobTest() {
    @Test
    fun aScannedCodeBecomesAPart() = launch { scenario ->
        val code = "https://example.org/label?id=42"
        val matrix = MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val picture = File(app.cacheDir, "camera.png")
        picture.outputStream().use { out ->
            Bitmap.createBitmap(IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }, 240, 240,
                Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        System.setProperty("stubs.camera.picture", picture.path)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click("New Label")
        tool("Scan")
        waitUntil { !shown("Scan Barcode") && shown("QRCode") && shown(code) }
        drawScreen(scenario)
    }
}
