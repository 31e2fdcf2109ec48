/*
 * Draws a Surface filled with the background colour read from LocalColors and places
 * ActivityContentLambda inside it through composableLambda. It uses the same skip test as that
 * lambda, so with changed 2 and a skipping composer nothing is drawn.
 */
package com.epson.labeleditorcore

import androidx.compose.material.LocalColors
import androidx.compose.material.Surface
import composition.composableLambda
import runtime.Composer
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class ThemedContentLambda(private val activity: MainActivity) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, changed: Int) {
        if ((changed and 0x0b) != 2 || !c.skipping) {
            val background = c.consume(LocalColors).background
            Surface(
                null, null, background, 0L, 0f,
                composableLambda(c, -819889504, true, ActivityContentLambda(activity)),
                c, 1572864, 59
            )
        } else {
            c.skipToGroupEnd()
        }
    }
}
