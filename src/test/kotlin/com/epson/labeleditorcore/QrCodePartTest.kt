package com.epson.labeleditorcore

import android.graphics.Color
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.lwprint.sdk.decode
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Test

// Jobs 18, 26: a QR code part added with the editor's 2D Code tool is drawn on the editor's
// canvas, and the label prints it at the part's size, reading back as its value.
class QrCodePartTest : EditorJobTest() {
    @Test
    fun aQrCodePartIsDrawnAtItsSizeAndReadsBack() = launch { scenario ->
        for (value in listOf("https://example.org/label?id=42", "Q1")) {
            click("New Label")
            tool("2D Code")
            click("QRCode")
            type(value)
            click("Done")
            closeMenu()
            drawScreen(scenario)
            save("QR ${value.length}")
            val image = printImage(0)
            assertEquals(value, decode(image, BarcodeFormat.QR_CODE))
            // The code and its quiet zone of 4 modules a side span the part; the top edge of the
            // finder pattern, 7 modules, gives the module's size.
            val black = { x: Int, y: Int -> image.getPixel(x, y) == Color.BLACK }
            val top = (0 until image.height).first { y -> (0 until image.width).any { black(it, y) } }
            val left = (0 until image.width).first { black(it, top) }
            val right = (0 until image.width).last { x -> (0 until image.height).any { black(x, it) } }
            val module = (left until image.width).takeWhile { black(it, top) }.size / 7.0
            val part = ApplicationData.tapeLabel.labelEntity.allObject.single().barcode!!.blockInfo
            assertEquals(UnitUtil.MMToPixel(part.width, 360.0), right - left + 1 + 8 * module, 2.0)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; idle()
        }
    }
}
