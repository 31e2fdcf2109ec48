package com.epson.labeleditorcore

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// Job 31: the PDF tool's document picker, answered with PDFs made here, places one PDF page
// per label page; the pages show the PDF's content, and the PDF menu's dither setting changes the
// part's pixels.
class PdfToolTest : EditorJobTest() {
    @Test
    fun pdfPagesArePlacedOnePerLabelPage() = launch { scenario ->
        click("New Label")
        // Two pages, each with a grey square: on the left, then on the right; the threshold makes it black.
        pick(scenario, pdf("two", 10f, 110f))
        waitUntil { shown("1 / 2") }
        closeMenu()
        save("PDF")
        val (first, second) = (0..1).map { dark(printImage(it)) }
        assertTrue("$first before $second", first.last < second.first)
        assertEquals(1.0, first.share, 0.02)
        // One page, the first page again: one label page, and Dithering shades the square.
        pick(scenario, pdf("one", 10f))
        waitUntil { !shown("1 / 2") }
        click("Dithering")
        closeMenu()
        save("PDF")
        val dithered = dark(printImage(0))
        assertEquals((first.last - first.first).toDouble(), (dithered.last - dithered.first).toDouble(), 1.0)
        assertEquals(0.6, dithered.share, 0.15)
    }

    // A PDF of 200 x 100 pt pages, one per x, each with an 80 pt square of 40 % grey at that x.
    private fun pdf(name: String, vararg x: Float) = File(app.cacheDir, "$name.pdf").also { file ->
        PDDocument().use { document ->
            for (left in x) {
                val page = PDPage(PDRectangle(200f, 100f)).also(document::addPage)
                PDPageContentStream(document, page).use { it.setNonStrokingColor(0.4f, 0.4f, 0.4f); it.addRect(left, 10f, 80f, 80f); it.fill() }
            }
            document.save(file)
        }
    }

    // The PDF tool opens the host's document picker, which answers with the file.
    private fun pick(scenario: ActivityScenario<MainActivity>, file: File) {
        tool("PDF")
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals("application/pdf", request.intent.type)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    // The columns that hold black dots, and the share of black among the dots of their box.
    private class Dark(val first: Int, val last: Int, val share: Double)

    private fun dark(image: Bitmap): Dark {
        val black = { x: Int, y: Int -> image.getPixel(x, y) == Color.BLACK }
        val columns = (0 until image.width).filter { x -> (0 until image.height).any { black(x, it) } }
        val rows = (0 until image.height).filter { y -> columns.any { black(it, y) } }
        val count = columns.sumOf { x -> rows.count { black(x, it) } }
        return Dark(columns.first(), columns.last(), count.toDouble() / (columns.size * rows.size))
    }
}
