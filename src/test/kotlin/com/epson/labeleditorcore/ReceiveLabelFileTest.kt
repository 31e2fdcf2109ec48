package com.epson.labeleditorcore

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.json.DocumentV1
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Job 2: a .lemd label file that another app sends (the intent MainActivity.onNewIntent hands to
// handleIntent) opens in the editor, from Home and again while the editor is open.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiveLabelFileTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun aLabelFileSentByAnotherAppOpensInTheEditor() {
        launchAgreedApp().use { scenario ->
            waitUntil { compose.onAllNodes(hasText("New Label")).fetchSemanticsNodes().isNotEmpty() }
            for ((name, width) in listOf("sent" to 18.0, "again" to 24.0)) {
                val file = labelFile(name, width)
                scenario.onActivity { it.handleIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)), true) }
                waitUntil { ApplicationData.tapeLabel.labelName == name && compose.onAllNodes(hasText("Print")).fetchSemanticsNodes().isNotEmpty() }
                assertEquals(width, ApplicationData.tapeLabel.labelEntity.tapeWidth, 0.0)
            }
        }
    }

    private fun labelFile(name: String, width: Double) = File(folder.root, "$name.lemd").also {
        DocumentV1().apply {
            signature = "Epson Label Editor mobile layout data"
            tapeConfig = DocumentV1.TapeConfig().apply { kind = TapeKind.tape; this.width = width; length = 50.0; autoLength = false; margin = 2.0 }
            objectList = listOf(DocumentV1.Drawable(DocumentV1.Drawable.TextParts("HELLO", DocumentV1.Drawable.TextParts.TextProperty()),
                DocumentV1.Drawable.BlockProperty(2.0, 2.0, 20.0, 8.0)))
        }.write(it.path)
    }

    // The app waits up to 10 s for its fonts before it hands the file on.
    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle(); done()
    }
}
