/*
 * Exposes the view model's label-length stretch as a plain no-argument callable for menu actions.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class StretchLabelLength(val viewModel: LabelEditViewModel): ()->Unit {
    override operator fun invoke() {
        viewModel.stretchLabelLength()
    }
}
