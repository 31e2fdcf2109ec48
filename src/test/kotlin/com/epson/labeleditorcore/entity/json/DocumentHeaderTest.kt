package com.epson.labeleditorcore.entity.json

import android.app.Application
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Job 44: LabelEntity.factory first reads a label file's header through DocumentHeader; it takes
// the signature and version out of a whole document and skips the rest, and a file that is not a
// document is a LoadError.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentHeaderTest {
    @Test
    fun readsSignatureAndVersionOfAWholeDocument() {
        val json = """{"signature":"Epson Label Editor mobile layout data","version":"1.0.0",
            "tape_config":{"kind":"tape","width":12.0,"length":40.0,"auto_length":true,"margin":1.0},
            "object_list":[{"object_type":"text","block_info":{"points":[{"x":1.0,"y":2.0},{"x":10.0,"y":8.0}]},
            "text":{"text":"ABC"}}],"data_list":["a","b"],"lead_head":false}"""
        val header = DocumentHeader.fromJson(json)
        assertEquals("Epson Label Editor mobile layout data", header.signature)
        assertEquals("1.0.0", header.version)
    }

    @Test
    fun notADocumentIsALoadError() {
        for (json in listOf("null", "[1, 2]", "not json")) {
            try {
                DocumentHeader.fromJson(json)
                fail("no error for $json")
            } catch (e: DataStoreException) {
                assertEquals(DataStoreError.LoadError, e.errorType)
            }
        }
    }
}
