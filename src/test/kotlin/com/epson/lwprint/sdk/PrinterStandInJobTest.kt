package com.epson.lwprint.sdk

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.bitmap.isBlackPixel
import app.datastore.LabelPrinterRepository
import app.datastore.PrinterManager
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.MainActivity
import com.epson.labeleditorcore.agreeAndBindPrintService
import com.epson.labeleditorcore.forgetPublishedValues
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.entity.json.DocumentV1.Drawable
import com.epson.labeleditorcore.service.PrintManagerService
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Jobs 37-39 and 41 against the printer stand-in (stubs/printer), run as its own process: the app
// starts as MainActivity, opens a label file sent by another app, connects the stand-in picked from
// the Wi-Fi printer list and prints from the print preview with its own buttons; the stand-in's
// page images are the label's pages as the app renders them for the printer. One class a job, as
// the app keeps its state in statics (one JVM a class).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
abstract class PrinterStandInJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()
    protected val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: PrintManagerService
    private lateinit var out: File
    protected lateinit var standIn: PrinterStandInProcess
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun stop() {
        if (::scenario.isInitialized) scenario.close()
        if (::standIn.isInitialized) standIn.stop()
    }

    @After fun forget() = forgetPublishedValues()

    // From Home the label file opens in the editor; its Print, with the stand-in connected,
    // opens the preview.
    protected fun start(file: File) {
        launch(file); connect()
        waitUntil { !shown(hasContentDescription("Reload")) }; idle()
        click("Print"); waitUntil { shown(hasText("Copies")) && !shown(busy) }
    }

    // The loading spinner (CircularProgressIndicator) of a screen, which takes the taps.
    private val busy = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    protected fun launch(file: File) {
        service = agreeAndBindPrintService()
        out = folder.newFolder("pages")
        standIn = PrinterStandInProcess(out, app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(hasText("New Label"))
        open(file)
    }

    // The editor's Print asks for a printer: the stand-in is picked in the Wi-Fi list of the
    // printer settings.
    protected fun connect() {
        click("Print"); click("OK"); click("Wi-Fi")
        waitFor(hasText("LW-PX800", substring = true))
        compose.onNode(hasText("LW-PX800", substring = true), useUnmergedTree = true).performClick(); idle()
    }

    // A label file sent by another app opens in the editor (job 2). Idle after a screen changes:
    // the screens closed are cleared 300 ms later (removeNavigationLink), a screen opened by then too.
    protected fun open(file: File) {
        scenario.onActivity { it.handleIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)), true) }
        waitUntil { ApplicationData.tapeLabel.labelName == file.nameWithoutExtension && shown(hasText("Print")) }; idle()
    }

    protected val block = Drawable.BlockProperty(2.0, 1.0, 30.0, 8.0)
    protected val text18 = Drawable(Drawable.TextParts("18", Drawable.TextParts.TextProperty()), block)

    protected fun label(name: String, width: Double, part: Drawable) = File(folder.root, "$name.lemd").also {
        DocumentV1().apply {
            signature = "Epson Label Editor mobile layout data"
            tapeConfig = DocumentV1.TapeConfig().apply { kind = TapeKind.tape; this.width = width; length = 40.0; autoLength = false; margin = 2.0 }
            objectList = listOf(part)
        }.write(it.path)
    }

    // "No. 1" to "No. 3": three pages.
    protected fun numbering() = label("numbering", 12.0, Drawable(Drawable.NumberingParts(listOf(Drawable.NumberingParts.NumberingProperty("No. "),
        Drawable.NumberingParts.NumberingProperty("1", "1", "3", 1, false)), Drawable.TextParts.TextProperty()), block))

    private var printed = 0

    // The preview's Print; returns the progress texts shown until the dialog closed with all pages.
    protected fun print(pages: Int): Set<String> {
        val shownTexts = mutableSetOf<String>()
        click("Print")
        waitUntil {
            compose.onAllNodes(hasText("Printing", substring = true)).fetchSemanticsNodes()
                .forEach { node -> node.config.getOrNull(SemanticsProperties.Text)?.forEach { shownTexts += it.text } }
            pages().size == printed + pages && !printing()
        }
        return shownTexts
    }

    protected fun pages() = out.listFiles()!!.sorted()

    // The pages printed since the last check are the label's pages of these indexes, dot for dot.
    protected fun assertPages(indexes: List<Int>) {
        val new = pages().drop(printed)
        assertEquals(indexes.size, new.size)
        printed += new.size
        val entity = ApplicationData.tapeLabel.labelEntity
        val repository = LabelPrinterRepository(service)
        val dpi = repository.printResolution(app, entity.tapeWidth, entity.tapeKind).toDouble()
        val area = repository.manualPrintableArea(app, entity.tapeWidth, entity.tapeKind)
        for ((page, index) in new.zip(indexes)) {
            val image = entity.createNormalTapeImage(app, dpi, area, LabelEntity.ImageKind.PrintableImage, index)
            val png = ImageIO.read(page)
            assertEquals("$page", image.width to image.height, png.width to png.height)
            val differ = (0 until png.width).sumOf { x -> (0 until png.height).count { y ->
                (png.getRGB(x, y) and 0xFFFFFF == 0) != isBlackPixel(image.getPixel(x, y)) } }
            assertEquals("$page against page $index", 0, differ)
        }
    }

    protected fun printing() = shown(hasText("Printing", substring = true)) || shown(hasText("Preparing…")) || shown(hasText("Canceling…"))

    // The text's own node on the screen shown last (a screen stays composed under the one it opens).
    protected fun click(text: String) { compose.onAllNodes(hasText(text), useUnmergedTree = true).onLast().performClick(); idle() }

    protected fun back() { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; idle() }

    protected fun shown(node: SemanticsMatcher) = compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty()

    protected fun waitFor(node: SemanticsMatcher) = waitUntil { shown(node) }

    protected fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    protected fun waitUntil(done: () -> Boolean) = try {
        compose.waitUntil(40_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle(); done() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("the stand-in said ${standIn.log}; on the screen: " +
            compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text) }, e)
    }
}

// Job 38: a text label in 2 copies and a 3-page numbering label reach the stand-in page by page,
// the progress dialog counts the pages and closes, History_Print keeps the copy; a label wider
// than the tape loaded is refused with the tape-width message.
class PreviewPrintTest : PrinterStandInJobTest() {
    @Test
    fun thePreviewPrintsEveryPageOfTwoLabels() {
        start(label("text", 12.0, Drawable(Drawable.TextParts("HELLO 38", Drawable.TextParts.TextProperty()), block)))
        compose.onAllNodes(hasText("＋"), useUnmergedTree = true).onFirst().performClick() // the copies stepper
        assertTrue(print(2).contains("Printing 2 / 2"))
        assertPages(listOf(0, 0))
        assertTrue(File(app.filesDir, "History_Print").list()!!.any { it.endsWith("_Print.lemd") })
        back(); open(numbering()); click("Print"); waitFor(hasText("Copies"))
        assertTrue(print(3).contains("Printing 3 / 3"))
        assertPages(listOf(0, 1, 2))
        back(); open(label("wide", 18.0, text18))
        click("Print"); waitFor(hasText("Copies")); click("Print")
        waitFor(hasText("The tape width of the label (", substring = true))
        click("Cancel"); waitUntil { !printing() && !shown(hasText("Tape Width")) }
    }
}

// Job 37: with All Pages switched off, pages 2 to 3 typed in the range panel are the ones printed.
class PreviewPrintRangeTest : PrinterStandInJobTest() {
    @Test
    fun thePreviewPrintsTheRangeTyped() {
        start(numbering())
        click("All Pages")
        compose.onNode(isToggleable() and hasAnySibling(hasText("From")), useUnmergedTree = true).performClick(); idle()
        compose.onNode(hasParent(hasText("From")) and hasText("1")).performClick(); idle()
        compose.onNode(hasSetTextAction()).performTextReplacement("2"); click("From")
        back(); waitFor(hasText("2 .. 3"))
        print(2)
        assertPages(listOf(1, 2))
    }
}

// Job 39: a print the stand-in interrupts (tape end after page 1) resumes with the remaining
// pages; one interrupted by an open cover stops; Cancel ends a print and its dialog.
class PreviewResumeTest : PrinterStandInJobTest() {
    @Test
    fun anInterruptedPrintResumesOrStopsAndCancelEndsIt() {
        start(numbering())
        standIn.send("interrupt 66 1")
        click("Print"); waitFor(hasText("The tape has run out.")); waitFor(hasText("Resume"))
        assertEquals(1, pages().size)
        standIn.send("clear"); click("Resume")
        waitUntil { pages().size == 3 && !printing() }
        assertPages(listOf(0, 1, 2))
        standIn.send("interrupt 33 2")
        click("Print"); waitFor(hasText("The printer cover is open.")); waitFor(hasText("Stop"))
        standIn.send("clear"); click("Stop") // the cover closed, the rest is not printed
        // the SDK sees the stop at its next poll; until the job ends, a status is the job's last one
        waitUntil { !printing() && !shown(hasText("Stop")) && !PrinterManager.lwPrint.isPrinting }
        assertEquals(5, pages().size)
        click("Print"); waitFor(hasText("Printing", substring = true)); click("Cancel")
        waitUntil { !printing() }
    }
}

// Job 41: the printer settings, left open by the tape-width question on connecting (an 18 mm
// label, a 12 mm tape): a feed stopped by the printer shows why; feed and feed and cut reach the
// stand-in and their progress dialog closes.
class TapeFeedTest : PrinterStandInJobTest() {
    @Test
    fun feedAndFeedAndCutReachTheStandIn() {
        launch(label("wide", 18.0, text18))
        connect(); waitFor(hasText("Change the label to the printer", substring = true))
        back(); back(); waitFor(hasText("Printer Settings"))
        // A feed that the printer's status stops (the cover open) ends in its message.
        standIn.send("interrupt 33 0"); click("Tape Feed")
        waitFor(hasText("The printer cover is open.")); click("OK")
        waitUntil { !shown(hasText("The printer cover is open.")) && !shown(hasText("Preparing…")) }
        standIn.send("clear")
        for ((row, said) in listOf("Tape Feed" to "tape feed", "Feed & Cut" to "tape feed and cut")) {
            click(row)
            waitUntil { said in standIn.log && !shown(hasText("Preparing…")) && !shown(hasText("Feeding", substring = true)) }
        }
    }
}
