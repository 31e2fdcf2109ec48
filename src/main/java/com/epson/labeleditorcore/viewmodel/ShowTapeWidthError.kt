/*
 * Publishes a tape-width mismatch error with a localized message that names both widths.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.common.util.SupportedUnit
import app.printer.error.PrintError
import app.text.TextUtils2

fun PrintPreviewViewModel.showTapeWidthError(
    entityWidthString: String,
    unit: SupportedUnit,
    currentWidthString: String
) {
    // Appends the unit to each width, so "12" and "9" with a rawValue of "mm" become "12mm" and
    // "9mm".
    val message = String.format(
        TextUtils2.getLocalizedString("view_error_tape_width_message", context),
        entityWidthString + unit.rawValue,
        currentWidthString + unit.rawValue
    )
    applicationError
            .setValue(PrintError.PrintTapeWidthError(message))
}
