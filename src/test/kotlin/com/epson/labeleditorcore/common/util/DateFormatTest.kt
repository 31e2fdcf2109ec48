package com.epson.labeleditorcore.common.util

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.driver.PlistName
import com.epson.lwprint.sdk.formdata.PlistParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDateTime

// Job 28: every format of the DateFormat plist, applied by DateUtil.formatDateAndTime to the
// plist's own sample moment, gives the sample shown in the picker (date part then time part).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateFormatTest {
    private val moment = LocalDateTime.of(2024, 3, 5, 14, 7)

    @Test
    fun everyPlistFormatGivesItsSample() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        @Suppress("UNCHECKED_CAST")
        val entries = context.assets.open(PlistName.DateFormat.rawValue).use { PlistParser.parse(it, true) } as List<Map<String, Any>>
        assertTrue(entries.size >= 10)
        for (entry in entries) {
            val (date, time) = DateUtil.formatDateAndTime(entry["Format"] as String, moment)
            assertEquals(entry["Format"] as String, entry["Sample"], date + time)
        }
    }

    // The "-" flag drops padding, "^" expands (year with apostrophe, upper-case month, AM/PM),
    // no flag pads; date letters go to the first string and time letters to the second; an
    // unknown letter is dropped with its trailing text.
    @Test
    fun flagsAndSplitIntoDateAndTime() {
        val morning = LocalDateTime.of(2024, 3, 5, 9, 4)
        assertEquals("3/5" to "9:4", DateUtil.formatDateAndTime("%-m/%-d%-H:%-M", morning))
        assertEquals("\u201924 MAR." to "AM", DateUtil.formatDateAndTime("%^y %^b%^p", morning))
        assertEquals("Tuesday 05" to "09:04", DateUtil.formatDateAndTime("%A %d%I:%M%Q!", morning))
        assertEquals("" to "", DateUtil.formatDateAndTime("", morning))
    }
}
