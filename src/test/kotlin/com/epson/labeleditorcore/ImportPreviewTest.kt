package com.epson.labeleditorcore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Job 30: in the import preview of a CSV file picked for an import part, a row field cleared and
// left keeps its earlier value (not 0, which made OK throw), a typed one its own, and OK takes the rows.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ImportPreviewTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()
    private val user = UserSteps(compose)

    @Test
    fun aClearedRowFieldKeepsItsValue() {
        val csv = File(folder.root, "parts.csv").apply { writeText("name,code\nBolt,1\nNut,2\nWasher,3\n") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            preview(scenario, csv)
            // Rows to Import (99) cleared, then left with the Enter key: the field shows 99 again.
            user.click("99"); compose.onNode(hasSetTextAction()).performTextClearance(); user.idle()
            compose.onNode(hasSetTextAction()).performTextInput("\n"); user.idle()
            assertEquals(listOf(0, 1), listOf(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size, user.count("99")))
            // OK takes the rows without a throw and closes the preview.
            user.click("OK")
            assertEquals(0, user.count("Rows to Import"))
        }
    }

    // Start Row cleared, typed and left keeps the typed row; the title then switched on brings it
    // back to the last data row, and OK takes that row.
    @Test
    fun aStartRowStaysInTheData() {
        val csv = File(folder.root, "parts.csv").apply { writeText("name,code\nBolt,a\nNut,b\nWasher,c\n") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            preview(scenario, csv)
            user.click("1"); compose.onNode(hasSetTextAction()).performTextClearance(); user.idle()
            compose.onNode(hasSetTextAction()).performTextInput("4"); user.idle()
            compose.onNode(hasSetTextAction()).performTextInput("\n"); user.idle()
            assertEquals(1, user.count("4"))
            compose.onNode(isToggleable()).performClick(); user.idle()
            assertEquals(1, user.count("3"))
            user.click("OK")
            assertEquals(0, user.count("Rows to Import"))
        }
    }

    private fun preview(scenario: ActivityScenario<MainActivity>, csv: File) {
        user.waitFor("New Label")
        user.click("New Label"); user.tool("Import"); user.click("Select File")
        // The picker's answer, as the host hands it back: the CSV file.
        scenario.onActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv))) }
        user.waitFor("Rows to Import")
    }
}
