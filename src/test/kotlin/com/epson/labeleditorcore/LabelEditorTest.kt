package com.epson.labeleditorcore

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.swipe
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import java.io.File
import org.junit.rules.TemporaryFolder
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
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The label editor from the start command (New Label on a 400 x 800 dp screen), its tool
// panel and parts menus.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class LabelEditorTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    // Job 32: a long press adds a part to the selection; align buttons go to the margins, the
    // nudge arrows step from their timer, the order buttons follow each reorder.
    @Test
    fun partsAreSelectedAlignedNudgedAndOrdered() = editor {
        typeText("ABCDEFGH")
        tap(200f, 150f) // the margin: the text's menu closes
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
        menuIcon(4).performClick(); idle() // H-L
        menuIcon(7).performClick(); idle() // V-T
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

    // Job 34: the label opens centred in the free area between the title bar and the tool panel
    // (the canvas's 60 dp and toolbar paddings), and a drag on the canvas pans it.
    @Test
    fun theLabelOpensCentredAndPans() = editor {
        val label = Published.mapPointerRect["PRINTABLE_GLOBAL_RECT"]!!.value
        assertEquals(200f, label.midX, 1f)
        assertEquals((44f + 60f + 800f - 150f) / 2, label.midY, 1f)
        compose.onRoot().performTouchInput { swipe(Offset(200f, 200f), Offset(260f, 280f)) }; idle()
        val offset = listOf("EDIT_CANVAS_OFFSET_X", "EDIT_CANVAS_OFFSET_Y").map { Published.mapPointerFloat[it]!!.value }
        assertTrue("$offset", offset[0] > 30f && offset[1] > -400f + 40f)
    }

    // Jobs 19 and 20: a new text takes the typed text; its menu picks a font, steps the size up
    // and sets vertical writing.
    @Test
    fun textIsTypedAndStyled() = editor {
        typeText("ABC")
        val font = ApplicationData.fontNames[1]
        click("Default"); click(font); activity { it.onBackPressedDispatcher.onBackPressed() }; idle()
        compose.onNode(hasText("\uff0b"), useUnmergedTree = true).performClick(); idle()
        assertTrue(shown("22pt"))
        menuIcon(menuIcons() - 1).performClick(); idle()
        val text = parts().single() as TextLabelParts
        assertEquals(listOf("ABC", font, 22f, true),
            listOf(text.text.value, text.fontName.value, text.fontSize.value, text.isVertical.value))
    }

    // Job 21: pictures picked in turn are each cut with their own trim rectangle, after the trim
    // bar's back (its arrow at the bar's start) as after Done; the threshold steps up from the
    // one the picture gave.
    @Test
    fun picturesArePickedTrimmedAndThresholded() = editor {
        for ((size, leave) in listOf(90 to 150 to Offset(29f, 22f), 160 to 80 to null, 90 to 150 to null)) {
            tap(200f, 150f)
            tool("Image")
            val picture = File(folder.root, "${size.first}.png")
            picture.outputStream().use {
                Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            activity { shadowOf(it).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture))) } }
            compose.waitUntil(10_000) { idle(1); shown("Done") }
            if (leave != null) tap(leave.x, leave.y) else click("Done")
        }
        val images = parts().map { it as ImageLabelParts }
        assertEquals(listOf("160x80", "90x150"), images.map { it.trimmedImage.value!!.run { "${width}x$height" } })
        val threshold = images.last().threshold.value
        compose.onNode(hasText("\uff0b"), useUnmergedTree = true).performClick(); idle()
        assertEquals(threshold + 1, (parts().last() as ImageLabelParts).threshold.value)
    }

    // Job 25: the table's line width steps up with its plus button.
    @Test
    fun tableLineWidthSteps() = editor {
        tool("Table")
        val width = (parts().single() as TableLabelParts).lineWidth.value
        compose.onNode(hasText("\uff0b"), useUnmergedTree = true).performClick(); idle()
        assertTrue((parts().single() as TableLabelParts).lineWidth.value > width)
    }

    // The parts as the last change recorded them for undo.
    private fun parts() = ApplicationData.undoRedo.undoable.labelPartsArray

    // The icon buttons of the open parts menu's scrolling tab, in the order drawn; on the Position
    // tab: up, left, right, down, H-L, H-C, H-R, V-T, V-C, V-B, then (one part) Front, Forward,
    // Back, Rear, then the two mirrors.
    private val menuIcons = hasContentDescription("") and hasAnyAncestor(hasScrollAction())
    private fun menuIcon(index: Int): SemanticsNodeInteraction = compose.onAllNodes(menuIcons, true)[index]
    private fun menuIcons() = compose.onAllNodes(menuIcons, true).fetchSemanticsNodes().size

    private lateinit var scenario: ActivityScenario<MainActivity>
    private fun activity(action: (MainActivity) -> Unit) = scenario.onActivity(action)

    private fun editor(steps: () -> Unit) {
        launchAgreedApp().use {
            scenario = it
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

    // The editor's onStop keeps the focused part for its own restart; a new test's editor has a
    // new label.
    @After fun forget() {
        forgetPublishedValues()
        ApplicationData.labelStateHolder.focusedIndex = null
    }
}
