/*
 * A callable that writes its captured start code string straight into a 1D barcode part's
 * startCode state.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class SetStartCodeAction(
    val parts: Barcode1dLabelParts,
    val startCode: String
) : () -> Unit {
    /**
     * This is a bare assignment; ChangeStartCodeAction runs it inside changeProperty.
     */
    override fun invoke() {
        parts.startCode.value = startCode
    }
}
