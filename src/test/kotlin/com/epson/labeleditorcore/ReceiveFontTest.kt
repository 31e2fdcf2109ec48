package com.epson.labeleditorcore

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.service.PrintManagerService
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Job 3: a font that another app sends is added: the popup says so and the editor's font list
// shows its family; a file named .ttf that is no font gets the failure popup.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ReceiveFontTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun aSentFontJoinsTheFontList() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            .putBoolean("License", true).putBoolean("SendLog", false).commit()
        val service = Robolectric.buildService(PrintManagerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PrintManagerService::class.java), service.onBind(Intent()))
        // A font of the host's own (Robolectric's native graphics ships it), and a text file.
        val font = File(folder.root, "Arvo-Bold.ttf").apply { writeBytes(ClassLoader.getSystemResource("fonts/Arvo-Bold.ttf")!!.readBytes()) }
        val notFont = File(folder.root, "note.ttf").apply { writeText("not a font") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("New Label")
            for ((file, type, result) in listOf(Triple(font, "font/ttf", "The font has been added."), Triple(notFont, "application/x-font-ttf", "The font could not be added."))) {
                scenario.onActivity { it.handleIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type), true) }
                waitFor(result)
                click("OK"); assertEquals(0, compose.onAllNodes(hasText(result)).fetchSemanticsNodes().size)
            }
            click("New Label"); tool("Text")
            // The text part's menu names its font; a tap there lists the fonts, the sent one first.
            click("Default"); waitFor("DejaVu Serif")
            assertEquals(1, compose.onAllNodes(hasText("Arvo", substring = true)).fetchSemanticsNodes().size)
        }
    }

    private fun click(text: String) { compose.onNode(hasText(text), useUnmergedTree = true).performClick(); idle() }

    // A button of the editor's tool panel, scrolled into view: its icon above the name.
    private fun tool(text: String) {
        compose.onNode(hasText(text), useUnmergedTree = true).performScrollTo().performTouchInput { click(Offset(centerX, -20f)) }; idle()
    }

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    private fun waitFor(text: String) = compose.waitUntil(20_000) { idle(); compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
}
