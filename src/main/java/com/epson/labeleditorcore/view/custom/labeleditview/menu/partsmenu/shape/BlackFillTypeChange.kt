/*
 * Pairs a view model with one shape part so that a menu action sets that part's fill to black
 * through changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts

class BlackFillTypeChange(val viewModel: LabelEditViewModel, val parts: ShapeLabelParts):()->Unit {
    override operator fun invoke() {
        // A new BlackFillType is built on every call, so nothing is kept between invocations.
        viewModel.changeProperty { BlackFillType(parts)() }
    }
}
