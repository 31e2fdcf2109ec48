/*
 * Handles choosing a dotted line by handing a SetDotLineAction to the view model's changeProperty
 * rather than setting the line type itself.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts

class DotLineSelected(
    private val viewModel: LabelEditViewModel,
    private val shapeParts: ShapeLabelParts
) : () -> Unit {

    override fun invoke() {
        viewModel.changeProperty(action = SetDotLineAction(shapeParts))
    }
}
