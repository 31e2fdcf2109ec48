/*
 * A callable that sets a 2D barcode part's dataMatrixModel to DatamatrixShape.square by direct
 * assignment, without going through the view model.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

internal class SetDataMatrixSquareAction(val parts: Barcode2dLabelParts) : () -> Unit {
    override fun invoke() {
        parts.dataMatrixModel.value = DatamatrixShape.square
    }
}
