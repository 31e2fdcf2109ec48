package com.epson.labeleditorcore

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Issue 24: the label editor from the start command (New Label on a 400 x 800 dp screen), its tool
// panel and parts menus.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class LabelEditorTest {
    @get:Rule val compose = createEmptyComposeRule()

    // Job 32: a long press adds a part to the selection; align buttons go to the margins, the
    // nudge arrows step from their timer, the order buttons follow each reorder.
    @Test
    fun partsAreSelectedAlignedNudgedAndOrdered() = editor {
        typeText("ABCDEFGH")
        tap(200f, 150f)
        tool("Shape"); tap(152f, 685f); click("Done")
        // The rectangle is focused and last; Rear, then Front, then Back each reorder it.
        compose.onNode(hasText("Position")).performScrollTo().performClick(); idle()
        for ((button, order) in listOf(13 to "ShapeLabelParts", 10 to "TextLabelParts", 12 to "ShapeLabelParts")) {
            menuIcon(button).performScrollTo().performClick(); idle()
            assertEquals(order, parts().first().javaClass.simpleName)
        }
        // The text shows to the right of the shape: a long press on it selects both.
        compose.onRoot().performTouchInput { longClick(Offset(330f, 400f)) }; idle()
        assertTrue(shown("Position") && !shown("Style") && !shown("Font"))
        menuIcon(4).performClick(); idle()
        menuIcon(7).performClick(); idle()
        // Both to the 1 mm side margin and to the text's top, which is on the top margin.
        val top = parts().first { it is TextLabelParts }.y.value
        for (part in parts()) {
            assertEquals(1f, part.rotateRect.minX, 0.001f); assertEquals(top, part.rotateRect.minY, 0.001f)
        }
        // The right arrow moves both, 0.1 a step, while it is held.
        menuIcon(2).performTouchInput { down(center) }; Thread.sleep(250); menuIcon(2).performTouchInput { up() }; idle()
        val x = parts().map { it.rotateRect.minX }
        assertTrue("$x", x[0] > 1.05f && x[0] == x[1])
    }

    // The parts as the last change recorded them for undo.
    private fun parts() = ApplicationData.undoRedo.undoable.labelPartsArray

    // The icon buttons of the open parts menu's scrolling tab, in the order drawn.
    private fun menuIcon(index: Int): SemanticsNodeInteraction =
        compose.onAllNodes(hasContentDescription("") and hasAnyAncestor(hasScrollAction()), true)[index]

    private fun editor(steps: () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            .putBoolean("License", true).putBoolean("SendLog", false).commit()
        val service = Robolectric.buildService(PrintManagerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PrintManagerService::class.java), service.onBind(Intent()))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(20_000) { idle(1); shown("New Label") }
            click("New Label")
            steps()
        }
    }

    // A new part lies top-centre in the middle of the free area: a double tap there opens the text
    // input; Done keeps the part focused.
    private fun typeText(text: String) {
        tool("Text")
        compose.onRoot().performTouchInput { click(Offset(200f, 400f)); click(Offset(200f, 400f)) }; idle()
        compose.onNode(hasSetTextAction()).performTextInput(text); idle()
        click("Done")
    }

    private fun tap(x: Float, y: Float) { compose.onRoot().performTouchInput { click(Offset(x, y)) }; idle() }

    private fun click(text: String) { compose.onNode(hasText(text), useUnmergedTree = true).performClick(); idle() }

    // A tool panel button: its icon above the name.
    private fun tool(text: String) {
        compose.onNode(hasText(text), useUnmergedTree = true).performScrollTo().performTouchInput { click(Offset(centerX, -20f)) }; idle()
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun idle(times: Int = 20) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }

    // Published keeps values by name in static maps; forget them so later tests start afresh.
    @After fun forget() = Published::class.java.declaredFields.filter { MutableMap::class.java.isAssignableFrom(it.type) }
        .forEach { it.isAccessible = true; (it.get(null) as MutableMap<*, *>).clear() }
}
