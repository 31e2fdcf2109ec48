package com.epson.labeleditorcore

import android.app.Application
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.epson.lwprint.sdk.PrinterStandInProcess
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// From Home (licence agreed and survey answered, as the app stores them), the app's own
// buttons open every screen of NavigationLinks, and back leaves it again; the printer for the print
// preview is the stand-in of stubs/printer (job 40: found and connected from the printer list).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class NavigationTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()
    private lateinit var standIn: PrinterStandInProcess

    @Test
    fun homeOpensEachScreenAndBackLeavesIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        standIn = PrinterStandInProcess(folder.root, app)
        launchAgreedApp().use { scenario ->
            val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; idle() }
            waitFor("New Label")
            // LabelEdit: New Label opens the editor with its Print button.
            click("New Label"); assertShown("Print", true)
            back(); assertShown("Print", false)
            // PrinterSetting: Print with no printer shows the connect error, whose OK opens it.
            click("New Label"); click("Print"); click("OK"); assertShown("Printer Settings", true)
            back(); assertShown("Printer Settings", false); assertShown("Print", true)
            back(); assertShown("Print", false)
            // PrinterConnect: the Wi-Fi row of the printer settings lists the printers found.
            click("New Label"); click("Print"); click("OK"); click("Wi-Fi"); assertShown(hasContentDescription("Reload"), true)
            back(); assertShown(hasContentDescription("Reload"), false); assertShown("Printer Settings", true)
            back(); back(); assertShown("Print", false)
            // Scan: the editor's Scan tool opens the barcode scanner.
            click("New Label"); tool("Scan"); assertShown("Scan Barcode", true)
            back(); assertShown("Scan Barcode", false); assertShown("Print", true)
            back(); assertShown("Print", false)
            // PartsPreview: a numbering part makes two pages; once its menu is closed (the close
            // button is the last thing on screen), the page button opens the pages.
            click("New Label"); tool("Numbering"); compose.onAllNodes(hasClickAction()).onLast().performClick(); idle()
            click("1 / 2"); assertShown("Pages", true)
            back(); assertShown("Pages", false); assertShown("Print", true)
            back(); assertShown("Print", false)
            // PrintPreview: the printer stand-in, picked from the list the Wi-Fi row shows, is
            // connected and the editor is back; its Print then opens the preview.
            click("New Label"); click("Print"); click("OK"); click("Wi-Fi"); waitFor("LW-PX800")
            click("LW-PX800"); compose.waitUntil(20_000) { idle(); !shown(hasContentDescription("Reload")) }
            assertShown("Printer Settings", false); click("Print"); waitFor("Copies")
            back(); assertShown("Copies", false); assertShown("Print", true)
            back(); assertShown("Print", false)
            // The settings drawer (menu icon at the right end of the title bar): Language and License.
            for ((entry, only) in listOf("Language" to "Deutsch", "License" to "License Agreement")) {
                compose.onRoot().performTouchInput { click(Offset(width - 23f, 22f)) }; idle()
                compose.onNode(hasText(entry, substring = true, ignoreCase = true)).performClick(); idle()
                assertShown(only, true)
                back(); assertShown(only, false)
            }
        }
    }

    @After fun stopPrinterStandIn() = standIn.stop()

    @After fun forget() = forgetPublishedValues()

    // The text's own node: a screen that merges its texts into one node is clicked where the text is.
    private fun click(text: String) { compose.onNode(hasText(text), useUnmergedTree = true).performClick(); idle() }

    // A button of the editor's tool panel, scrolled into view: its icon above the name.
    private fun tool(text: String) {
        compose.onNode(hasText(text), useUnmergedTree = true).performScrollTo().performTouchInput { click(Offset(centerX, -20f)) }; idle()
    }

    private fun assertShown(text: String, shown: Boolean) = assertShown(hasText(text), shown)

    private fun assertShown(node: SemanticsMatcher, shown: Boolean) = assertTrue("${node.description} shown: ${!shown}", shown(node) == shown)

    private fun shown(node: SemanticsMatcher) = compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty()

    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
}
