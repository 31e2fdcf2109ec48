/*
 * Tests the label document format from three sides. One test builds a DocumentV1 by hand, writes
 * it and checks the JSON field by field. One passes a document through LabelEntity.factory and
 * toJson twice and compares the two entities. One feeds strings that are not documents to
 * DocumentHeader.fromJson. The TemporaryFolder rule gives each test its own directory, which is
 * removed afterwards, so the tests share no files and their order does not matter.
 */
package com.epson.labeleditorcore.entity.json

import android.app.Application
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.ObjectType
import com.epson.labeleditorcore.entity.Position
import com.epson.labeleditorcore.entity.QRCodeEccLevel
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Job 44: a label document written by DocumentV1.write reads back through DocumentHeader and
// DocumentV1.fromJson (the steps of LabelEntity.factory) with the same parts; a file that is not
// a document is a LoadError.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LabelDocumentTest {
    /**
     * Each file name is used only once per test, because newFile throws when the file already
     * exists.
     */
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun documentWrittenReadsBackWithTheSameParts() {
        val doc = DocumentV1()
        doc.signature = "Epson Label Editor mobile layout data"
        // Each tape field gets its own value so the list comparison after reading shows which one
        // was lost; a length of 55.5 also catches a round trip that drops the fraction.
        doc.tapeConfig = DocumentV1.TapeConfig().apply { kind = TapeKind.cable; width = 18.0; length = 55.5; autoLength = false; margin = 2.0 }
        // Only vertical and the alignment are set. The check after reading still expects font name
        // "Default" and size 20.0, so those come from defaults, not from this test.
        val textOption = DocumentV1.Drawable.TextParts.TextProperty().apply { vertical = true; textAlign = TextAlign.left }
        // The four numbers read back as the two Positions (1, 2) and (10, 8), one corner each.
        val text = DocumentV1.Drawable(DocumentV1.Drawable.TextParts("ABC", textOption), DocumentV1.Drawable.BlockProperty(1.0, 2.0, 10.0, 8.0))
        // The third argument, the 1D option, stays null. The 2D option carries a high error
        // correction level, which must survive the trip.
        val qr = DocumentV1.Drawable.BarcodeParts(BarcodeType.qrcode, "123", null,
            DocumentV1.Drawable.BarcodeParts.Barcode2dOption().apply { qrEcc = QRCodeEccLevel.high })
        doc.objectList = listOf(text, DocumentV1.Drawable(qr, DocumentV1.Drawable.BlockProperty(3.0, 4.0, 5.0, 6.0)))
        // dataList and leadHead belong to the document itself, not to any part, and are checked
        // after reading.
        doc.dataList = listOf("a", "b")
        doc.leadHead = true
        val file = folder.newFile("label.lemd")
        // This test sets no version, yet the header must read "1.0.0", so the version comes from
        // DocumentV1 or from write.
        doc.write(file.path)

        val json = file.readText()
        // The whole JSON is the failure message. The keys checked show the written names in
        // snake_case, such as "tape_config" and "object_type".
        assertTrue(json, json.contains("\"tape_config\"") && json.contains("\"object_type\":\"text\""))
        val header = DocumentHeader.fromJson(json)
        assertEquals("Epson Label Editor mobile layout data", header.signature)
        assertEquals("1.0.0", header.version)
        val back = DocumentV1.fromJson(json)
        val tape = back.tapeConfig!!
        assertEquals(listOf(TapeKind.cable, 18.0, 55.5, false, 2.0), listOf(tape.kind, tape.width, tape.length, tape.autoLength, tape.margin))
        assertEquals(listOf("a", "b"), back.dataList)
        assertEquals(true, back.leadHead)
        // Destructuring takes the first two drawables in written order: the text, then the QR
        // code.
        val (text2, qr2) = back.objectList!!
        assertEquals(ObjectType.textType, text2.objectType)
        assertEquals("ABC", text2.text!!.text)
        assertEquals(listOf(true, TextAlign.left, "Default", 20.0f), text2.text!!.textOption!!.let { listOf(it.vertical, it.textAlign, it.fontStyle!!.fontName, it.fontStyle!!.fontSize) })
        // assertArrayEquals compares element by element with equals, so this relies on Position
        // having value equality.
        assertArrayEquals(arrayOf(Position(1.0, 2.0), Position(10.0, 8.0)), text2.blockInfo.points)
        assertEquals(ObjectType.barcodeType, qr2.objectType)
        assertEquals(listOf(BarcodeType.qrcode, "123", QRCodeEccLevel.high), qr2.barcode!!.let { listOf(it.barcodeType, it.text, it.bar2Option!!.qrEcc) })
        // The QR drawable has no text part; a drawable fills only the part of its own kind.
        assertEquals(null, qr2.text)
    }

    // The program's own round trip: LabelEntity.factory reads a document, toJson writes it again,
    // and the written file reads back into a LabelEntity with the same tape and parts.
    @Test
    fun labelEntityWritesWhatItReads() {
        val doc = DocumentV1()
        doc.signature = "Epson Label Editor mobile layout data"
        doc.tapeConfig = DocumentV1.TapeConfig().apply { kind = TapeKind.tape; width = 12.0; length = 40.0; autoLength = false; margin = 1.0 }
        doc.objectList = listOf(DocumentV1.Drawable(DocumentV1.Drawable.TextParts("LABEL", DocumentV1.Drawable.TextParts.TextProperty()),
            DocumentV1.Drawable.BlockProperty(1.0, 1.0, 20.0, 8.0)))
        val first = folder.newFile("first.lemd").also { doc.write(it.path) }
        // factory parses the JSON string into the entity's tape fields and its allObject list.
        val entity = LabelEntity().apply { factory(first.readText()) }
        val second = folder.newFile("second.lemd")
        (entity.toJson("Epson Label Editor mobile layout data", "1.0.0") as DocumentV1).write(second.path)
        val back = LabelEntity().apply { factory(second.readText()) }
        assertEquals(listOf(12.0, 40.0, 1.0, false), listOf(back.tapeWidth, back.tapeLength, back.tapeMargin, back.autoLength))
        // Only the classes of the objects are compared, not their contents. Together with the size
        // check, this means one object of the same kind came back.
        assertEquals(entity.allObject.map { it.javaClass }, back.allObject.map { it.javaClass })
        assertEquals(1, back.allObject.size)
    }

    @Test
    fun notADocumentIsALoadError() {
        // These are a JSON null, a JSON array and text that is not JSON at all. Each must come out
        // as a DataStoreException, not as a parser's own exception.
        for (json in listOf("null", "[1, 2]", "not json")) {
            try {
                DocumentHeader.fromJson(json)
                // fail throws an AssertionError, which the catch below does not take, so an input
                // that parses fails the test.
                fail("no error for $json")
            } catch (e: DataStoreException) {
                assertEquals(DataStoreError.LoadError, e.errorType)
            }
        }
    }
}
