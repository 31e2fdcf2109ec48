package com.epson.labeleditorcore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.entity.json.DocumentV1.Drawable
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Job 2: a file that is not a label, sent while Home shows, shows the load error there; a .lemd
// label file that another app sends opens in the editor with its own parts: one
// that starts the app (the launch intent) once Home is up, another (MainActivity.onNewIntent) while
// the editor shows the first, and one that starts the app again after it was left.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiveLabelFileTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    private val user = UserSteps(compose)

    @After fun forget() = forgetPublishedValues()

    @Test
    fun aLabelFileSentByAnotherAppOpensInTheEditor() {
        val app = user.app
        val bravo = labelFile("bravo", 24.0, text("BRAVO"), text("CHARLIE"))
        val code = labelFile("code", 18.0, text("BOX"), { Drawable(Drawable.BarcodeParts(BarcodeType.code128, "A12", null, null), it) })
        // The editor shows the file's tape and the parts it made of the file (labelPartsArray, as its history keeps it).
        val opens = { file: File, width: Double, parts: List<String> ->
            waitUntil {
                ApplicationData.tapeLabel.labelName == file.nameWithoutExtension && compose.onAllNodes(hasText("Print")).fetchSemanticsNodes().isNotEmpty() &&
                    ApplicationData.undoRedo.undoable.labelPartsArray.map { (it as? TextLabelParts)?.text?.value ?: (it as BarcodeLabelParts).barcodeValue.value } == parts
            }
            assertEquals(width, ApplicationData.tapeLabel.labelEntity.tapeWidth, 0.0)
        }
        // A file that is not a label, sent while Home shows: Home shows the load error, OK closes it.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            user.waitFor("New Label")
            scenario.onActivity { it.handleIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(File(folder.root, "notes.txt").apply { writeText("milk") })), true) }
            user.waitFor("The data could not be loaded.")
            user.click("OK")
            assertEquals(0, user.count("The data could not be loaded."))
        }
        // The app was left (the activity closed, the process kept); a file starts it again.
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.fromFile(bravo), app, MainActivity::class.java)).use { scenario ->
            opens(bravo, 24.0, listOf("BRAVO", "CHARLIE"))
            scenario.onActivity { it.handleIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(code)), true) }
            opens(code, 18.0, listOf("BOX", "A12"))
        }
        // The app was left (the activity closed, the process kept); a file starts it again.
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.fromFile(bravo), app, MainActivity::class.java)).use {
            opens(bravo, 24.0, listOf("BRAVO", "CHARLIE"))
        }
    }

    // Job 11: Browse on Home hands the picker's .lemd file to the editor; a .txt picked shows its error.
    @Test
    fun aLabelFilePickedThroughBrowseOpens() {
        val notes = File(folder.root, "notes.txt").apply { writeText("milk") }
        val bravo = labelFile("bravo", 24.0, text("BRAVO"))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            user.waitFor("New Label")
            for (file in listOf(notes, bravo)) {
                user.click("Browse")
                scenario.onActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
                if (file == notes) { user.waitFor("The file format is not supported."); user.click("OK") }
            }
            waitUntil { ApplicationData.tapeLabel.labelName == "bravo" && user.count("Print") > 0 }
            assertEquals(listOf("BRAVO"), ApplicationData.undoRedo.undoable.labelPartsArray.map { (it as TextLabelParts).text.value })
        }
    }

    private fun text(value: String) = { block: Drawable.BlockProperty -> Drawable(Drawable.TextParts(value, Drawable.TextParts.TextProperty()), block) }

    // The parts side by side, each block from its top-left to its bottom-right corner (mm).
    private fun labelFile(name: String, width: Double, vararg parts: (Drawable.BlockProperty) -> Drawable) = File(folder.root, "$name.lemd").also {
        DocumentV1().apply {
            signature = "Epson Label Editor mobile layout data"
            tapeConfig = DocumentV1.TapeConfig().apply { kind = TapeKind.tape; this.width = width; length = 60.0; autoLength = false; margin = 2.0 }
            objectList = parts.mapIndexed { i, part -> part(Drawable.BlockProperty(2.0 + 28 * i, 2.0, 22.0 + 28 * i, 10.0)) }
        }.write(it.path)
    }

    // The app waits up to 10 s (real time) for the screen before it hands the file on.
    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); compose.waitForIdle(); done()
    }
}
