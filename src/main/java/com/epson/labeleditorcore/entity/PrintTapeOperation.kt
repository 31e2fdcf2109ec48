/*
 * Lists the tape actions after printing by raw code; fromInt turns any unknown code into
 * FeedAndCut.
 */
package com.epson.labeleditorcore.entity

enum class PrintTapeOperation(val rawValue: Int) {
    Feed(0),
    FeedAndCut(-1);

    companion object {
        fun fromInt(index: Int): PrintTapeOperation {
            return values().firstOrNull { it.rawValue == index } ?: FeedAndCut
        }
    }
}
