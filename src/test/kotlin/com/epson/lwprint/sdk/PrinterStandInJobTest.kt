package com.epson.lwprint.sdk

import android.app.Application
import app.bitmap.isBlackPixel
import app.datastore.LabelPrinterRepository
import app.datastore.PrinterManager
import app.printer.PrinterDataLoader
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.FillMode
import com.epson.labeleditorcore.entity.FillOption
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.LineOption
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.PrintTapeOperation
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.RectangleObject
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.service.PrintManagerService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import usecase.PrintUseCase
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.nio.file.Files
import java.util.Collections
import javax.imageio.ImageIO
import kotlin.concurrent.thread

// Jobs 12 and 37-41 against the printer stand-in (stubs/printer), run as its own process on this
// machine, through the app's print path: the repository's discovery finds it over mDNS, the
// service's PrinterManager connects it, PrintUseCase renders and prints a one-page label and a
// two-copy label, and feeds tape; the stand-in's page images carry the label's black block.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterStandInJobTest {
    private val out = Files.createTempDirectory("standin-pages").toFile()
    private lateinit var standIn: PrinterStandInProcess
    private val log get() = standIn.log

    @After
    fun stop() {
        if (::standIn.isInitialized) standIn.stop()
        out.deleteRecursively()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("timed out waiting for $what; stand-in said $log", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun findsPrintsAndFeedsOnTheStandIn() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        standIn = PrinterStandInProcess(out, context)

        // What MainActivity sets up at start.
        ApplicationData.isLaunched = false
        ApplicationData.printParameter = PrintParameter.build(context)
        LabelPrinterRepository.modelList = PrinterDataLoader.loadDiscoverPrinterNames(context)
        val useCase = PrintUseCase(context, Robolectric.setupService(PrintManagerService::class.java))
        val repository = useCase.printManager

        repository.discoverSetup(context, Constants.DiscoverPattern.Wifi)
        val found = repository.startDiscover(context)
        var printers: List<PrinterInformation>? = null
        waitFor("discovery") { printers = found.tryReceive().getOrNull() ?: printers; !printers.isNullOrEmpty() }
        repository.stopDiscover()
        val printer = printers!!.single()
        assertEquals("LW-PX800", printer.product)
        repository.setPrinter(context, printer)
        repository.connectPrinter(printer)
        waitFor("connect") { ApplicationData.printerInfo === printer }
        PrinterManager.refreshStatus(true)
        assertEquals(LWPrintTapeWidthEnum.Normal_12mm, repository.tapeWidth())

        // A 12 mm label, 20 mm long, with a solid 5 x 4 mm block at 2 mm, 1 mm.
        val entity = LabelEntity().apply {
            tapeWidth = 12.0
            tapeKind = TapeKind.tape
            autoLength = false
            tapeLength = 20.0
            objectAppend(RectangleObject(LineOption(), FillOption(FillMode.solid), 2.0, 1.0, 5.0, 4.0))
        }
        val label = TapeLabel("standin", entity)
        ApplicationData.tapeLabel = label
        val phases = Collections.synchronizedList(mutableListOf<PrintPrintingPhase>())
        val aborts = Collections.synchronizedList(mutableListOf<PrintAbortError>())
        for (copies in listOf(1, 2)) {
            ApplicationData.printParameter.copies = copies
            aborts.clear()
            useCase.print(true, 0, 0, listOf(label), { aborts.add(it) }, { phases.add(it) }, {})
            waitFor("print of $copies") { aborts.isNotEmpty() }
            assertFalse(aborts.single().isSuspend())
        }
        assertTrue(phases.toString(), phases.contains(PrintPrintingPhase.Processing))
        aborts.clear()
        val feed = thread { runBlocking { useCase.tapeFeed(PrintTapeOperation.Feed, { aborts.add(it) }, {}) } }
        waitFor("tape feed") { aborts.isNotEmpty() }
        feed.interrupt()
        assertTrue(log.toString(), log.contains("tape feed"))

        val pages = out.listFiles()!!.sorted()
        assertEquals(3, pages.size)
        // Each page is the label as the app renders it for this printer: the block black, the rest white.
        val dpi = repository.printResolution(context, 12.0, TapeKind.tape)
        val image = label.labelEntity.createNormalTapeImage(context, dpi.toDouble(),
            repository.manualPrintableArea(context, 12.0, TapeKind.tape), LabelEntity.ImageKind.PrintableImage)
        val blackInLabel = (0 until image.width).sumOf { x -> (0 until image.height).count { y -> isBlackPixel(image.getPixel(x, y)) } }
        assertTrue(blackInLabel > 0)
        for (page in pages) {
            val img = ImageIO.read(page)
            assertEquals(image.width, img.width)
            assertEquals(image.height, img.height)
            val differ = (0 until img.width).sumOf { x -> (0 until img.height).count { y ->
                (img.getRGB(x, y) and 0xFFFFFF == 0) != isBlackPixel(image.getPixel(x, y)) } }
            assertEquals("$page ${img.width}x${img.height} dpi $dpi black $blackInLabel", 0, differ)
        }
    }
}
