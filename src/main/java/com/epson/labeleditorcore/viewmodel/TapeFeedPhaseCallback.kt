/*
 * Tape-feed phase handler. It logs each printing phase and forwards it unchanged to
 * ApplicationData's receive-value callback.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import logging.AppLogger

internal object TapeFeedPhaseCallback : (PrintPrintingPhase) -> Unit {

    override fun invoke(phase: PrintPrintingPhase) {
        AppLogger.log("tapeFeed $phase")
        ApplicationData.tapeFeedReceiveValueRefreshed.invoke(phase)
    }
}
