/*
 * Stand-in for the host's PDF renderer: android.graphics.pdf.PdfRenderer and its Page have no native
 * renderer behind them under Robolectric. These shadows, registered for every run in
 * src/test/resources/robolectric.properties, hand on to Apache PDFBox for the page count, the page
 * sizes (in points, as the platform gives them) and the rendering of a page into the Bitmap the app
 * passes. Only the members the app calls (app/nordetix/PdfPickerScreen.kt) are here.
 */
package stubs.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.image.BufferedImage
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject private lateinit var renderer: PdfRenderer
    lateinit var document: PDDocument

    // The renderer owns the descriptor, as on a device; it is closed once the document is read.
    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = ParcelFileDescriptor.AutoCloseInputStream(input).use { Loader.loadPDF(it.readBytes()) }
    }

    @Implementation
    protected fun getPageCount() = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, renderer), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation
    protected fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var document: PDDocument
    private var index = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        this.index = index
    }

    @Implementation
    protected fun getIndex() = index

    @Implementation
    protected fun getWidth() = size().first

    @Implementation
    protected fun getHeight() = size().second

    // The page as shown: its crop box in points, turned by its rotation.
    private fun size(): Pair<Int, Int> {
        val page = document.getPage(index)
        val (w, h) = page.cropBox.run { width.toInt() to height.toInt() }
        return if (page.rotation % 180 == 0) w to h else h to w
    }

    // The app passes no transform: the page is scaled into destClip (the whole bitmap when null) and
    // drawn over what the bitmap holds, its blank areas left transparent, as the platform does.
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val clip = destClip ?: Rect(0, 0, destination.width, destination.height)
        val image = BufferedImage(clip.width(), clip.height(), BufferedImage.TYPE_INT_ARGB)
        // PDFBox clears the page to the graphics' background first: transparent, not AWT's black.
        val graphics = image.createGraphics().apply { background = Color(0, true) }
        PDFRenderer(document).renderPageToGraphics(index, graphics, clip.width().toFloat() / getWidth(), clip.height().toFloat() / getHeight())
        graphics.dispose()
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        Canvas(destination).drawBitmap(Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888),
            clip.left.toFloat(), clip.top.toFloat(), null)
    }

    @Implementation
    protected fun close() {}
}
