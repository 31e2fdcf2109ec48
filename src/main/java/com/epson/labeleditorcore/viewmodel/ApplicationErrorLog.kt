/*
 * Callback for a Published print error that logs each new error with its alert title and message,
 * then logs it again unless it is NoError.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published
import app.printer.error.PrintError

internal object ApplicationErrorLog : (PrintError, PrintError, Published<PrintError>) -> Unit {
    override fun invoke(value: PrintError, p2: PrintError, p3: Published<PrintError>) {
        AppLogger.write("applicationError=$value title: ${value.toAlert().title}, message: ${value.toAlert().message}")
        if (value != PrintError.NoError) AppLogger.write("applicationError=$value")
    }
}
