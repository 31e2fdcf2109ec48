/*
 * When the two angles differ, stores the first one rounded to the nearest whole value into the
 * published holder, with ties going to even, so 2.5 becomes 2.0.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.common.util.Published

object RotationRounder : (Float, Float, Published<Float>) -> Unit {
    override fun invoke(f1: Float, f2: Float, p: Published<Float>) {
        if (f2 != f1) {
            p.value = Math.rint(f1.toDouble()).toFloat()
        }
    }
}
