/*
 * A callable that writes its captured stop code string directly into a 1D barcode part's stopCode
 * state.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class SetStopCodeAction(
    val parts: Barcode1dLabelParts,
    val stopCode: String
) : () -> Unit {
    override fun invoke() {
        parts.stopCode.value = stopCode
    }
}
