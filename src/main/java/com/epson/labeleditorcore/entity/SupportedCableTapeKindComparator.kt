/*
 * Instances of SupportedTapeKindData are ordered by kind; both arguments are cast, so any other
 * type throws ClassCastException.
 */
package com.epson.labeleditorcore.entity

import app.frame.SupportedTapeKindData

class SupportedCableTapeKindComparator<T> : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = compareValues(
        (a as SupportedTapeKindData).kind, (b as SupportedTapeKindData).kind)
}
