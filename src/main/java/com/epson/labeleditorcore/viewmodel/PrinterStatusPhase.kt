/*
 * Printer status phases with Int raw values; only Processing counts as in progress.
 */
package com.epson.labeleditorcore.viewmodel

enum class PrinterStatusPhase(
    val rawValue: Int,
) {
    None(0),
    Processing(1),
    Complete(2),
    Error(3),
    ;

    val isProgress: Boolean get() =
        when (this) {
            Processing -> true
            else -> false
        }
}
