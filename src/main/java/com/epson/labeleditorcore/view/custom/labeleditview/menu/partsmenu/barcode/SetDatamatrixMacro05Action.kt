/*
 * A callable that assigns DatamatrixMacro.macro05 to a 2D barcode part's datamatrixMacro state
 * directly, replacing whichever macro value was set before.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

internal class SetDatamatrixMacro05Action(val parts: Barcode2dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.datamatrixMacro.value = DatamatrixMacro.macro05
    }
}
