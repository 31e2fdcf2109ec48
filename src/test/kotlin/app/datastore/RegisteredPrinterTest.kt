package app.datastore

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.MainActivity
import com.epson.labeleditorcore.launchAgreedApp
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.lwprint.sdk.PrinterStandInProcess
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Job 12: the printer stand-in, connected from Printer Settings > Wi-Fi in a first run,
// is registered; the next start finds and connects it again without a tap: Printer Settings, opened
// from Home, shows it, the editor's Print opens the preview, and the stored tape width
// (36 mm) follows the printer's widths (LW-PX800 takes 36 mm; the default printer would make it 24).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class RegisteredPrinterTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun printerRegisteredInAFirstRunIsConnectedAgainAtTheNextStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = app.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        val standIn = PrinterStandInProcess(folder.root, app)
        try {
            start {
                click("New Label"); click("Print"); click("OK"); click("Wi-Fi"); waitFor("LW-PX800"); click("LW-PX800")
                waitUntil { compose.onAllNodes(hasText("Printer Settings")).fetchSemanticsNodes().isEmpty() }
            }
            assertEquals("LW-PX800,Wifi,", prefs.getString("RegisteredPrinterName", null))
            // The next start is a new process: no printer selected, and its service makes a new LWPrint.
            ApplicationData.printerInfo = null
            PrinterManager.printerInformation = null
            PrinterManager.printerStatus = null
            ApplicationData.isLaunched = false
            prefs.edit().putInt("PrinterTapeWidth", LWPrintTapeWidthEnum.Normal_36mm.rawValue).commit()
            start {
                // Home's printer icon, at the start of the title bar, opens the printer settings.
                compose.onRoot().performTouchInput { click(Offset(29f, 22f)) }; waitFor("Printer Settings")
                waitFor("LW-PX800")
                it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }; idle()
                click("New Label"); click("Print"); waitFor("Copies")
            }
            assertEquals(LWPrintTapeWidthEnum.Normal_36mm.rawValue, prefs.getInt("PrinterTapeWidth", 0))
        } finally {
            standIn.stop()
        }
    }

    // As Android starts the app for a user who has agreed, each start with its own bound service.
    private fun start(run: (ActivityScenario<MainActivity>) -> Unit) {
        launchAgreedApp().use { waitFor("New Label"); run(it) }
    }

    private fun click(text: String) {
        compose.onNode(hasText(text), useUnmergedTree = true).performClick(); idle()
    }

    // The screens closed are cleared 300 ms later (removeNavigationLink): a screen opened by then too.
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    private fun waitFor(text: String) = waitUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle(); done()
    }
}
