/*
 * Wraps a print-completion callback. It logs the completion, notifies the global failure or
 * finished listener depending on isError, then calls the wrapped callback.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.repository.PrintAbortError

internal class PrintCompletionHandler(
    private val printCompletion: (PrintAbortError) -> Unit,
) : (PrintAbortError) -> Unit {

    override fun invoke(completion: PrintAbortError) {
        AppLogger.write("#3603 receiveCompletion $completion")
        // While a device is flagged as connected, nothing below runs, including the wrapped
        // callback.
        if (ApplicationData.isDeviceConnected) return

        val isError = completion.isError
        if (isError) { ApplicationData.printFailureRefreshed.invoke(completion) } else { ApplicationData.printFinishedRefreshed.invoke() }

        printCompletion.invoke(completion)
    }

}
