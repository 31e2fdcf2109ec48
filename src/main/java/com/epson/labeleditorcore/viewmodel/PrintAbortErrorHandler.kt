/*
 * Handles print-abort results by logging the connection status and error, then fires the
 * print-complete refresh only when the result is neither an error nor a suspend.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.repository.PrintAbortError
import logging.AppLogger

internal object PrintAbortErrorHandler : (PrintAbortError) -> Unit {

    override fun invoke(error: PrintAbortError) {
        AppLogger.info("${error.connectionStatus} ${error.error}")
        if (error.isError || error.isSuspend) {
            // エラー状態の場合はリフレッシュフラグを送らない
        } else {
            ApplicationData.printFinishedRefreshed.invoke()
        }
    }
}
