/*
 * Immutable value pairing a printer name and tape kind with tape dimensions in millimetres.
 */
package app.frame

import com.epson.labeleditorcore.entity.TapeKind

data class SupportedTapeKindData(
    val printerName: String,
    val kind: TapeKind,
    val tapeWidthMM: Double,
    val topMarginMM: Double,
    val bottomMarginMM: Double,
    val printableAreaMM: Double
)
