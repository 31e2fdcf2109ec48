/*
 * Moves LabelEditViewModel into the save-limit error: stops loading, ends editing, marks the label
 * unsaved, shares the error, then runs saveErrorAction.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import app.printer.error.PrintError as ApplicationError

internal fun LabelEditViewModel.handleSaveLimitReached(
    saveErrorAction: () -> Unit
) {
    isLoading.value = false
    setLabelEditing(false)
    isLabelSaved.value = false
    applicationError.value = ApplicationError.SaveLimitReachedError

    // The error is set first, so the holder receives the new value.
    ApplicationData.labelStateHolder.applicationErrors
        .set(viewModelName, applicationError.value)

    saveErrorAction()
}
