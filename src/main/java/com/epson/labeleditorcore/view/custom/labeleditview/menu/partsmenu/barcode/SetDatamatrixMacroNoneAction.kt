/*
 * A callable that assigns DatamatrixMacro.none to a 2D barcode part's datamatrixMacro state
 * directly, with no view model wrapper around the write.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

internal class SetDatamatrixMacroNoneAction(val parts: Barcode2dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.datamatrixMacro.value = DatamatrixMacro.none
    }
}
