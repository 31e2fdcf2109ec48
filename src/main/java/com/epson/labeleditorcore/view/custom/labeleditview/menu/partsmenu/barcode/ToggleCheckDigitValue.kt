/*
 * A callable that flips a 1D barcode part's isCheckDigit flag.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class ToggleCheckDigitValue(val parts: Barcode1dLabelParts) : () -> Unit {
    override fun invoke() {
        // It reads the flag and then writes it back, so two runs restore the starting value.
        parts.isCheckDigit.value = !parts.isCheckDigit.value
    }
}
