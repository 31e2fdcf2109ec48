/*
 * Ends a failed local save. It clears the loading flag, sets a save error on the view model, and
 * records that error in the shared error map under the view model's name.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import app.printer.error.PrintError

class SaveLocalErrorTask(
    private val viewModel: LabelEditViewModel,
    private val saveErrorAction: () -> Unit
) {
    fun invoke() {
        viewModel.isLoading.value = false
        viewModel.applicationError.value = PrintError.SaveError
        ApplicationData.labelStateHolder.errorMap[viewModel.viewModelName] =
            viewModel.applicationError.value
        // The callback runs last, so it sees the error already set and recorded.
        saveErrorAction()
    }
}
