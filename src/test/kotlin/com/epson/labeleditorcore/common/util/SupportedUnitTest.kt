package com.epson.labeleditorcore.common.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Job 13: with the unit set to inch, lengths stored in millimetres are shown in inches.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportedUnitTest {
    @Test
    fun inchIsFoundBySymbolAndConvertsMillimetres() {
        val unit = SupportedUnit.fromRawValue("\u02ba")
        assertEquals(SupportedUnit.inch, unit)
        assertEquals(1.0, unit!!.convert(25.4), 1e-6)
        assertEquals(12.0, SupportedUnit.mm.convert(12.0), 0.0)
    }
}
