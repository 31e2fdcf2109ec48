package com.epson.labeleditorcore

import android.app.Application
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.entity.LabelEntity
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// What the editor job tests share: MainActivity started as the README's start command starts it, behind
// the licence agreed as the app stores it, and driven through the app's own buttons on a phone-sized screen.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
abstract class EditorJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    protected val app: Application get() = ApplicationProvider.getApplicationContext()

    protected fun launch(test: (ActivityScenario<MainActivity>) -> Unit) {
        agreeAndBindPrintService()
        ActivityScenario.launch(MainActivity::class.java).use { waitUntil { shown("New Label") }; test(it) }
    }

    // The text's own node, as NavigationTest clicks it.
    protected fun click(text: String) { compose.onNode(hasText(text), useUnmergedTree = true).performClick(); idle() }

    // A button of the editor's tool panel, scrolled into view: its icon above the name.
    protected fun tool(text: String) {
        compose.onNode(hasText(text), useUnmergedTree = true).performScrollTo().performTouchInput { this.click(Offset(centerX, -20f)) }; idle()
    }

    protected fun type(text: String) { compose.onNode(hasSetTextAction()).performTextReplacement(text); idle() }

    // A part's menu closes with its close button, the last thing on screen (as in NavigationTest).
    protected fun closeMenu() { compose.onAllNodes(hasClickAction()).onLast().performClick(); idle() }

    // The editor's Save under this name; the dialog closes once the label is written.
    protected fun save(name: String) { click("Save"); type(name); click("OK"); waitUntil { !shown("Cancel") } }

    // A page of the saved label as its entity draws it for printing: at 360 dpi (the LW-PX800's), 128 dots
    // printable on the 12 mm tape.
    protected fun printImage(page: Int): Bitmap =
        ApplicationData.tapeLabel.labelEntity.createNormalTapeImage(app, 360.0, 128, LabelEntity.ImageKind.TapeImage, page)

    // The screen as the window draws it (PixelCopy, as in MainActivityStartTest): views draw only then.
    protected fun drawScreen(scenario: ActivityScenario<MainActivity>): Bitmap {
        lateinit var screen: Bitmap
        scenario.onActivity { activity ->
            screen = Bitmap.createBitmap(activity.window.decorView.width, activity.window.decorView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(activity.window, screen, {}, Handler(Looper.getMainLooper()))
        }
        idle()
        return screen
    }

    protected fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    protected fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    protected fun waitUntil(done: () -> Boolean) = compose.waitUntil(30_000) { idle(); done() }

    @After fun forget() = forgetPublishedValues()
}
