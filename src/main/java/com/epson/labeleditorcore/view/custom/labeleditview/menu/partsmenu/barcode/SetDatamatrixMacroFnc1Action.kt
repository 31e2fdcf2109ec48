/*
 * A callable that assigns DatamatrixMacro.fnc1 to a 2D barcode part's datamatrixMacro state,
 * replacing whatever macro was set before.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

internal class SetDatamatrixMacroFnc1Action(val parts: Barcode2dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.datamatrixMacro.value = DatamatrixMacro.fnc1
    }
}
