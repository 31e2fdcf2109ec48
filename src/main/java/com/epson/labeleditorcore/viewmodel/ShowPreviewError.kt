/*
 * Ends loading after a failed preview: an unknown print exception is published as an undefined
 * error, and any other exception is only logged.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import app.printer.error.PrintError
import app.printer.error.PrintException

fun PrintPreviewViewModel.showPreviewError(e: Exception) {
    isLoading().value = false
    if (e is PrintException.UnknownPrintException) {
        applicationError
                .setValue(PrintError.UndefinedError(PrintException.UnknownPrintException))
    } else {
        AppLogger.error(e)
    }
}
