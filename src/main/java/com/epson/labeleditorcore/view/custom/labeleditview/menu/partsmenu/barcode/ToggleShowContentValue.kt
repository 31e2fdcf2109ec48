/*
 * A callable that flips a 1D barcode part's isShowContent flag, so true becomes false and false
 * becomes true.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

internal class ToggleShowContentValue(val parts: Barcode1dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.isShowContent.value = !parts.isShowContent.value
    }
}
