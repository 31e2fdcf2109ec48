package com.epson.labeleditorcore

import android.app.Application
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: a user of the app after the licence agreement and the usage survey (the preferences
 * the app stores for them), with the host binding PrintManagerService as Android does, and the
 * taps and waits of the Compose screens that MainActivity shows.
 */
class UserSteps(private val compose: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()

    init {
        agreeAndBindPrintService()
    }

    // The text's own node: a screen that merges its texts into one node is clicked where the text is.
    fun click(text: String) { compose.onNode(hasText(text), useUnmergedTree = true).performClick(); idle() }

    // A button of the editor's tool panel, scrolled into view: its icon above the name.
    fun tool(text: String) {
        compose.onNode(hasText(text), useUnmergedTree = true).performScrollTo().performTouchInput { click(Offset(centerX, -20f)) }; idle()
    }

    fun count(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().size

    fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    fun waitFor(text: String) = compose.waitUntil(20_000) { idle(); count(text) > 0 }
}
