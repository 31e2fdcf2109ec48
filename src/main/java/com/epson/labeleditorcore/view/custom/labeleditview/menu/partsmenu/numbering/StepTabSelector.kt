/*
 * Function object, invoked with no arguments, that points the numbering part's edited text at its
 * step value and then flags the view model's text field as active.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.numbering

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts

class StepTabSelector(
    private val numberingLabelParts: NumberingLabelParts,
    private val viewModel: LabelEditViewModel,
) : () -> Unit {
    override fun invoke() {
        numberingLabelParts.editText.value = NumberingLabelParts.EditText.Step
        viewModel.isActiveTextField().value = true
    }
}
