/*
 * Tape-feed abort handler. It logs the result, then routes an error to the failure callback and
 * anything else to the finished callback in ApplicationData.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.repository.PrintAbortError
import logging.AppLogger

internal object TapeFeedAbortCallback : (PrintAbortError) -> Unit {

    override fun invoke(abortError: PrintAbortError) {
        AppLogger.log("$abortError")

        if (abortError.isError) {
            ApplicationData.tapeFeedFailureRefreshed.invoke(abortError)
        } else {
            ApplicationData.tapeFeedFinishedRefreshed.invoke()
        }
    }
}
