/*
 * Names the four phases of a print or tape feed run. fromInt maps any unmatched code, such as 0,
 * to Complete.
 */
package com.epson.labeleditorcore.repository

enum class PrintPrintingPhase(val rawValue: Int) {
    Prepare(1),
    Processing(2),
    WaitingForPrint(3),
    Complete(4)
    ;

    companion object {
        fun fromInt(index: Int): PrintPrintingPhase {
            return PrintPrintingPhase.values().firstOrNull() { it.rawValue == index } ?: PrintPrintingPhase.Complete
        }
    }
}
