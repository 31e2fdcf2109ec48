/*
 * Ends a successful local save by clearing the loading and editing flags and marking the label as
 * saved.
 */
package com.epson.labeleditorcore.viewmodel

class SaveLocalFinishTask(
    private val viewModel: LabelEditViewModel
) {
    fun invoke() {
        viewModel.isLoading.value = false
        viewModel.setLabelEditing(false)
        viewModel.isLabelSaved.value = true
    }
}
