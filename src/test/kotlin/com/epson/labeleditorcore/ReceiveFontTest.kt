package com.epson.labeleditorcore

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
    private val user = UserSteps(compose)

    @Test
    fun aSentFontJoinsTheFontList() {
        // A font of the host's own (Robolectric's native graphics ships it), and a text file.
        val font = File(folder.root, "Arvo-Bold.ttf").apply { writeBytes(ClassLoader.getSystemResource("fonts/Arvo-Bold.ttf")!!.readBytes()) }
        val notFont = File(folder.root, "note.ttf").apply { writeText("not a font") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            user.waitFor("New Label")
            for ((file, type, result) in listOf(Triple(font, "font/ttf", "The font has been added."), Triple(notFont, "application/x-font-ttf", "The font could not be added."))) {
                scenario.onActivity { it.handleIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type), true) }
                user.waitFor(result)
                user.click("OK"); assertEquals(0, user.count(result))
            }
            // The text part's menu names its font; a tap there lists the fonts, the sent one first.
            user.click("New Label"); user.tool("Text")
            user.click("Default"); user.waitFor("DejaVu Serif")
            assertEquals(1, compose.onAllNodes(hasText("Arvo", substring = true)).fetchSemanticsNodes().size)
        }
    }
}
