/*
 * Handles an exception thrown while a preview page was rendered. An unknown print exception
 * rewinds the page counter to zero and raises an undefined print error on the view model. Any
 * other exception is only logged at debug level and leaves the view model untouched.
 */
package com.epson.labeleditorcore.viewmodel

import app.printer.error.PrintError
import app.printer.error.PrintException
import timber.log.Timber

class PreviewImageErrorTask(
    private val e: Exception,
    private val viewModel: LabelEditViewModel
) {
    fun invoke() {
        when (e) {
            is PrintException.UnknownPrintException -> {
                viewModel.nowGetPreviewImageIndex.value = 0
                viewModel.applicationError.value =
                    PrintError.UndefinedError(PrintException.UnknownPrintException)
            }
            else -> Timber.d(e)
        }
    }
}
