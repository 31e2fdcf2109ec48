/*
 * Composable body that calls MainActivity.composeContent. It skips its group only when (changed
 * and 0x0b) equals 2 and the composer is skipping, so a changed value of 0 always composes.
 */
package com.epson.labeleditorcore

import runtime.Composer
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class ActivityContentLambda(private val activity: MainActivity) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, changed: Int) {
        if (changed and 0x0b != 2 || !c.skipping) {
            activity.composeContent(c, 8)
        } else {
            c.skipToGroupEnd()
        }
    }
}
