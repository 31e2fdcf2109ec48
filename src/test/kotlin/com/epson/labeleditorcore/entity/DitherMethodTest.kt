package com.epson.labeleditorcore.entity

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Job 21: an image part is turned black and white by DitherMethod.getThresholdImage: a threshold
// cuts at the given lightness, the pattern and error diffusion give a mid grey as a mix of dots.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DitherMethodTest {
    private fun image(width: Int, height: Int, color: (Int, Int) -> Int): Bitmap =
        Bitmap.createBitmap(IntArray(width * height) { color(it % width, it / width) }, width, height, Bitmap.Config.ARGB_8888)

    private fun pixels(image: Bitmap) = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }

    @Test
    fun thresholdCutsAtTheGivenLightness() {
        // A grey ramp from 0 to 252 in 64 steps, 4 rows.
        val ramp = image(64, 4) { x, _ -> Color.rgb(x * 4, x * 4, x * 4) }
        val out = pixels(DitherMethod.threshold.getThresholdImage(ramp, 100))
        for (i in out.indices) {
            assertEquals("x=${i % 64}", if ((i % 64) * 4 < 100) Color.BLACK else Color.WHITE, out[i])
        }
        // With no threshold given, the cut is one above the median lightness (128): 33 columns of 4.
        assertEquals(132, pixels(DitherMethod.threshold.getThresholdImage(ramp)).count { it == Color.BLACK })
    }

    // A mid grey becomes a mix of black and white dots in the pattern and by error diffusion; error
    // diffusion keeps black black and white white; with isOpaque false a transparent area stays
    // transparent.
    @Test
    fun patternAndErrorDiffusionMixDots() {
        val grey = image(16, 16) { _, _ -> Color.rgb(128, 128, 128) }
        for (method in listOf(DitherMethod.pattern, DitherMethod.errdiff)) {
            val black = pixels(method.getThresholdImage(grey)).count { it == Color.BLACK }
            assertTrue("$method $black", black in 96..160)
        }
        // Row 0's error is diffused too: a grey of 100 on 5×2 pixels gets one white dot.
        val twoRows = pixels(DitherMethod.errdiff.getThresholdImage(image(5, 2) { _, _ -> Color.rgb(100, 100, 100) }))
        assertEquals(1, twoRows.count { it == Color.WHITE })
        val solid = pixels(DitherMethod.errdiff.getThresholdImage(image(8, 8) { x, _ -> if (x < 4) Color.BLACK else Color.WHITE }))
        assertEquals(0, solid.indices.count { solid[it] != if (it % 8 < 4) Color.BLACK else Color.WHITE })
        val halfClear = image(8, 8) { x, _ -> if (x < 4) Color.TRANSPARENT else Color.BLACK }
        val cut = pixels(DitherMethod.threshold.getThresholdImage(halfClear, 128, isOpaque = false))
        assertTrue(cut.indices.all { cut[it] == if (it % 8 < 4) Color.TRANSPARENT else Color.BLACK })
        val dots = pixels(DitherMethod.pattern.getThresholdImage(halfClear, isOpaque = false))
        assertTrue(dots.indices.all { it % 8 >= 4 || dots[it] == Color.TRANSPARENT })
    }
}
