/*
 * Flips the binder's autoStretch flag and then calls stretchLabelLength, so the stretch runs after
 * the new flag value is in place.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class ToggleStretchAction(val menuState: TextPartsBinder, val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        menuState.autoStretch.run {
            this.value = !this.value
        }
        viewModel.stretchLabelLength()
    }
}
