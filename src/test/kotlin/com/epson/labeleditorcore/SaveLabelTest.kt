package com.epson.labeleditorcore

import com.epson.labeleditorcore.entity.LabelEntity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// Job 36: a label saved from the editor's Save dialog lands in the app's files, as a label
// document and its thumbnail, and is listed under Edit Label.
class SaveLabelTest : EditorJobTest() {
    @Test
    fun aSavedLabelIsListedUnderEditLabel() = launch { scenario ->
        click("New Label")
        save("Shelf A")
        val document = File(app.filesDir, "History_Save/Shelf A.lemd")
        assertEquals(12.0, LabelEntity().apply { factory(document.readText()) }.tapeWidth, 0.0)
        assertTrue(File(app.filesDir, "cache/History_Save/Shelf A.png").length() > 0)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("Edit Label")
        waitUntil { shown("Shelf A") }
    }
}
