/*
 * A callable action that switches a numbering part's edited text to its prefix and marks the text
 * field as active.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.numbering

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts

/**
 * Implements the function type, so an instance can be passed wherever a no-argument callback is
 * expected.
 */
class NumberingPrefixAction(
    private val parts: NumberingLabelParts,
    private val viewModel: LabelEditViewModel,
) : () -> Unit {

    override operator fun invoke() {
        parts.editText.value = NumberingLabelParts.EditText.Prefix
        viewModel.isActiveTextField.value = true
    }
}
