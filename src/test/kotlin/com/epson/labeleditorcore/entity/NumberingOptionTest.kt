package com.epson.labeleditorcore.entity

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Job 29: the fields typed into a numbering part are cut back when too long, counted in
// characters as seen (a letter with its combining accent is one): the prefix and suffix (fields 0 and 2)
// and the start value past 9 to 8, the step past 5 to 4; the number field (1) keeps its text.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NumberingOptionTest {
    @Test
    fun tooLongFieldsAreCutBack() {
        val accented = "e\u0301"
        val option = NumberingOption().apply { text = "ABCDEFGH$accented"; start = "123456789"; step = "12345" }
        assertEquals(true, option.validation(0))
        option.text = "ABCDEFGHI$accented"
        assertEquals(true, option.validation(1))
        assertEquals("ABCDEFGHI$accented", option.text)
        option.apply { start = "1234567890"; step = "123456" }
        assertEquals(false, option.validation(2))
        assertEquals(listOf("ABCDEFGH", "12345678", "1234"), listOf(option.text, option.start, option.step))
    }
}
