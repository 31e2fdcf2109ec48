/*
 * Reports the upper-limit-exceeded save error; unlike the save-limit handler, it leaves
 * labelEditing and isLabelSaved unchanged.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import app.printer.error.PrintError as ApplicationError

internal fun LabelEditViewModel.handleSaveUpperLimitExceeded(
    saveErrorAction: () -> Unit
) {
    isLoading.value = false
    applicationError.value = ApplicationError.SaveUpperLimitExceededError

    // Shared under viewModelName before saveErrorAction runs.
    ApplicationData.labelStateHolder.applicationErrors
        .set(viewModelName, applicationError.value)

    saveErrorAction()
}
