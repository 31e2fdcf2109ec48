package com.epson.labeleditorcore

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.service.PrintManagerService
import java.time.Duration
import com.epson.labeleditorcore.common.util.Published
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Issue 15: from Home (licence agreed and survey answered, as the app stores them), the app's own
// buttons open each screen it can reach, and back leaves it again.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun homeOpensEachScreenAndBackLeavesIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            .putBoolean("License", true).putBoolean("SendLog", false).commit()
        val service = Robolectric.buildService(PrintManagerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PrintManagerService::class.java), service.onBind(Intent()))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; idle() }
            waitFor("New Label")
            // LabelEdit: New Label opens the editor with its Print button.
            click("New Label"); assertShown("Print", true)
            back(); assertShown("Print", false)
            // PrinterSetting: Print with no printer shows the connect error, whose OK opens it.
            click("New Label"); click("Print"); click("OK"); assertShown("Printer Settings", true)
            back(); assertShown("Printer Settings", false); assertShown("Print", true)
            back(); assertShown("Print", false)
            // The settings drawer (menu icon at the bar's right end): Language and License.
            for ((entry, only) in listOf("Language" to "Deutsch", "License" to "License Agreement")) {
                compose.onRoot().performTouchInput { click(Offset(297f, 22f)) }; idle()
                compose.onNode(hasText(entry, substring = true, ignoreCase = true)).performClick(); idle()
                assertShown(only, true)
                back(); assertShown(only, false)
            }
        }
    }

    // Published keeps values by name in static maps; forget them so later tests start afresh.
    @After fun forget() = Published::class.java.declaredFields.filter { MutableMap::class.java.isAssignableFrom(it.type) }
        .forEach { it.isAccessible = true; (it.get(null) as MutableMap<*, *>).clear() }

    private fun click(text: String) { compose.onNode(hasText(text)).performClick(); idle() }

    private fun assertShown(text: String, shown: Boolean) =
        assertTrue("$text shown: ${!shown}", compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == shown)

    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
}
