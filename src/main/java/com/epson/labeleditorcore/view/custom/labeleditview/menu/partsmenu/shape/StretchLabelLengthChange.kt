/*
 * Runs a fresh StretchLabelLength inside viewModel.changeProperty, so the stretch always passes
 * through that call.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class StretchLabelLengthChange(val viewModel: LabelEditViewModel): ()->Unit {
    override operator fun invoke() {
        viewModel.changeProperty { StretchLabelLength(viewModel)() }
    }
}
