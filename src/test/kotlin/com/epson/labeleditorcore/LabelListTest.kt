package com.epson.labeleditorcore

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.json.DocumentV1
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Home's list of saved labels (Edit Label), with labels saved in the app's save folder.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class LabelListTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val user = UserSteps(compose)

    // Job 7: the saved labels are listed by name and searched by name; a search with no match says
    // so once the list is in, and Back leaves the list.
    @Test
    fun savedLabelsAreListedAndSearched() = withSavedLabels("Box A", "Shelf 2", "box b") { back ->
        compose.onNode(hasSetTextAction()).performTextInput("box"); user.idle()
        assertShown(mapOf("Box A" to true, "box b" to true, "Shelf 2" to false))
        compose.onNode(hasSetTextAction()).performTextReplacement("zzz"); user.idle()
        assertShown(mapOf("No labels found." to true, "Box A" to false))
        back()
        assertShown(mapOf("No labels found." to false))
        assertEquals(0, compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
    }

    // Job 9: with two labels selected, Cancel in the delete question closes it and keeps the files;
    // Delete asks again, and OK then deletes both.
    @Test
    fun deleteAsksAndCancelKeepsTheLabels() = withSavedLabels("Box A", "Shelf 2", "box b") {
        val question = "Delete the selected label?"
        compose.onNode(hasText("Box A"), useUnmergedTree = true).performTouchInput { longClick() }; user.idle()
        user.click("box b")
        user.click("Delete"); assertShown(mapOf(question to true))
        user.click("Cancel"); assertShown(mapOf(question to false))
        assertEquals(listOf("Box A.lemd", "Shelf 2.lemd", "box b.lemd"), saved())
        user.click("Delete"); assertShown(mapOf(question to true))
        user.click("OK"); assertShown(mapOf(question to false, "Box A" to false, "Shelf 2" to true))
        assertEquals(listOf("Shelf 2.lemd"), saved())
    }

    // Job 7: the print history lists a label by the date it was printed, in the calendar year (30
    // December 2024 is not shown in the week-based year 2025).
    @Test
    fun printHistoryIsListedByDate() = ActivityScenario.launch(MainActivity::class.java).use {
        user.waitFor("New Label")
        val printed = File(user.app.filesDir, "History_Print/Box A_Print.lemd")
        label().write(printed.path)
        printed.setLastModified(GregorianCalendar(2024, Calendar.DECEMBER, 30, 12, 0).timeInMillis)
        user.click("History"); user.waitFor("2024/12/30 (12:00:00)")
    }

    private fun saved() = File(user.app.filesDir, "History_Save").list()!!.sorted()

    private fun label() = DocumentV1().apply {
        signature = "Epson Label Editor mobile layout data"
        tapeConfig = DocumentV1.TapeConfig().apply { kind = TapeKind.tape; width = 12.0; length = 40.0; autoLength = false; margin = 1.0 }
        objectList = listOf()
    }

    // Starts the app with the labels saved and opens Edit Label, which lists them.
    private fun withSavedLabels(vararg names: String, steps: (back: () -> Unit) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            user.waitFor("New Label")
            for (name in names) label().write(File(user.app.filesDir, "History_Save/$name.lemd").path)
            user.click("Edit Label"); user.waitFor(names.last())
            steps { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; user.idle() }
        }

    private fun assertShown(texts: Map<String, Boolean>) = assertEquals(texts, texts.mapValues { user.count(it.key) > 0 })
}
