/*
 * Sets a shape part's line type to dot when invoked, as a plain function object.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts

class SetDotLineAction(
    private val parts: ShapeLabelParts
) : () -> Unit {
    override fun invoke() {
        parts.lineType.value = ShapeLabelParts.LineType.dot
    }
}
