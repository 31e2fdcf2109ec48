/*
 * A callable that assigns DatamatrixMacro.macro06 to a 2D barcode part's datamatrixMacro state,
 * and running it repeatedly leaves the same value.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

internal class SetDatamatrixMacro06Action(val parts: Barcode2dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.datamatrixMacro.value = DatamatrixMacro.macro06
    }
}
