/*
 * This comparator delegates to c and breaks ties by tapeWidthMM. For example, if c orders by kind,
 * two entries of the same kind sort by ascending width.
 */
package com.epson.labeleditorcore.entity

import app.frame.SupportedTapeKindData

class SupportedCableTapeWidthComparator<T>(private val c: Comparator<Any>) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val diff = c.compare(a, b)
        return if (diff == 0) {
            // The arguments are cast only on a tie, so c alone decides the order of every unequal
            // pair.
            compareValues(
                (a as SupportedTapeKindData).tapeWidthMM, (b as SupportedTapeKindData).tapeWidthMM)
        } else {
            diff
        }
    }
}
