/*
 * Sets one shape part's fill to black by assigning fillType.value directly, with no changeProperty
 * call around it.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts

class BlackFillType(val parts: ShapeLabelParts):()->Unit {
    override operator fun invoke() {
        parts.fillType.value = ShapeLabelParts.FillType.black
    }
}
