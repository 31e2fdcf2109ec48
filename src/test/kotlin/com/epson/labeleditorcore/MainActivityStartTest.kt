package com.epson.labeleditorcore

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.service.PrintManagerService
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Jobs 1, 4 and 5, and the README's start: MainActivity starts as Android starts it; on first run
// the licence agreement shows, OK counts only after scrolling to its end, the usage survey follows,
// and then Home with its four buttons. Each step leaves a screenshot and its texts in target/start.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun firstRunGoesThroughLicenceAndSurveyToHome() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The host's part: Android creates the bound service and hands its binder to the activity.
        val service = Robolectric.buildService(PrintManagerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PrintManagerService::class.java), service.onBind(Intent()))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("OK")
            snap(scenario, "1-licence")
            compose.onNode(hasScrollAction()).performScrollToIndex(1)
            compose.onNode(hasText("OK")).performClick()
            waitFor("About the Usage Survey")
            snap(scenario, "2-usage-survey")
            compose.onNode(hasText("OK")).performClick()
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("About the Usage Survey")).fetchSemanticsNodes().isEmpty() }
            for (button in listOf("New Label", "Edit Label", "History", "Browse")) waitFor(button)
            snap(scenario, "3-home")
        }
    }

    // Lets the main looper's clock run on, so delayed posts (the survey follows the licence after
    // 500 ms) come due while waiting.
    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun snap(scenario: ActivityScenario<MainActivity>, name: String) {
        val dir = File("target/start").apply { mkdirs() }
        File(dir, "$name.txt").writeText(compose.onRoot(useUnmergedTree = true).printToString())
        scenario.onActivity { activity: Activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(activity.window, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) File(dir, "$name.png").outputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }, Handler(Looper.getMainLooper()))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
