/*
 * Turns a data-store load failure into a log entry, and for four known error kinds also into a
 * PrintError published through applicationError.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger

import app.printer.error.PrintError

import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException

private fun HomeViewModel.reportLoadFileError(exception: DataStoreException) {
    // Each known type logs its own name and sets its own file error, e.g. InvalidSignature becomes
    // FileStructureError; any other type is only logged, so applicationError keeps its earlier
    // value.
    when (exception.errorType) {
        DataStoreError.LoadError ->  {
            AppLogger.logError(DataStoreError.LoadError.toString())
            this.applicationError.value = PrintError.FileFormatError
        }
        DataStoreError.NotImplementation ->  {
            AppLogger.logError(DataStoreError.NotImplementation.toString())
            this.applicationError.value = PrintError.FileTypeError
        }
        DataStoreError.InvalidSignature ->  {
            AppLogger.logError(DataStoreError.InvalidSignature.toString())
            this.applicationError.value = PrintError.FileStructureError
        }
        DataStoreError.InvalidValue ->  {
            AppLogger.logError(DataStoreError.InvalidValue.toString())
            this.applicationError.value = PrintError.FileContentError
        }
        else -> AppLogger.logError(exception.toString())
    }
}
