package app.font2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer

// Job 3: a font file received from another app is read by FontManager.readFontInfo, which takes
// the family (name ID 1) and full name (name ID 4) from the file's name table. The font here is
// built with Windows (platform 3, UTF-16) name records only.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FontManagerTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    private fun fontFile(name: String, vararg records: Pair<Int, String>): File {
        val strings = records.map { it.second.toByteArray(Charsets.UTF_16BE) }
        val table = ByteBuffer.allocate(6 + 12 * records.size + strings.sumOf { it.size })
        table.putShort(0).putShort(records.size.toShort()).putShort((6 + 12 * records.size).toShort())
        var offset = 0
        records.forEachIndexed { i, (id, _) ->
            table.putShort(3).putShort(1).putShort(0x409).putShort(id.toShort())
                .putShort(strings[i].size.toShort()).putShort(offset.toShort())
            offset += strings[i].size
        }
        strings.forEach { table.put(it) }
        val font = ByteBuffer.allocate(28 + table.capacity())
        font.putInt(0x00010000).putShort(1).putShort(0).putShort(0).putShort(0)
        font.put("name".toByteArray()).putInt(0).putInt(28).putInt(table.capacity()).put(table.array())
        return File(context.filesDir, name).apply { writeBytes(font.array()) }
    }

    @Test
    fun receivedFontGivesItsFamilyAndFullName() {
        val manager = FontManager(context)
        val file = fontFile("Sent.ttf", 1 to "Old Family", 1 to "Sent Sans", 2 to "Bold", 4 to "Sent Sans Bold")
        val info = manager.readFontInfo(file.path)!!
        assertEquals(listOf("Sent Sans", "Sent Sans Bold", file.path), listOf(info.familyName, info.fullName, info.filePath))
    }

    // Not a font, a font whose tables run past the end of the file, a font without a full name and
    // a missing file give null.
    @Test
    fun filesThatAreNotUsableFontsGiveNull() {
        val manager = FontManager(context)
        val text = File(context.filesDir, "note.ttf").apply { writeText("not a font at all") }
        val font = fontFile("whole.ttf", 1 to "Cut", 4 to "Cut Regular").readBytes()
        val cut = File(context.filesDir, "cut.ttf").apply { writeBytes(font.copyOf(font.size - 4)) }
        val noFullName = fontFile("family-only.ttf", 1 to "Family Only")
        for (file in listOf(text, cut, noFullName, File(context.filesDir, "missing.ttf"))) {
            assertNull(file.name, manager.readFontInfo(file.path))
        }
    }
}
