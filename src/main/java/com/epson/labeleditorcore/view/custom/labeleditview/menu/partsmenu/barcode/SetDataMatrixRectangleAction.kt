/*
 * A callable that sets a 2D barcode part's dataMatrixModel to DatamatrixShape.rectangle by plain
 * assignment, so repeating it leaves the value unchanged.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

internal class SetDataMatrixRectangleAction(val parts: Barcode2dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.dataMatrixModel.value = DatamatrixShape.rectangle
    }
}
