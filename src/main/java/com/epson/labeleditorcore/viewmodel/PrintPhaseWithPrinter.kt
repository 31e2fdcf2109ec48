/*
 * Couples a print phase with whether the printer is on Wi-Fi and whether printing was cancelled,
 * to decide whether cancel is still offered.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.viewmodel.PrintPhase.GettingStatus
import com.epson.labeleditorcore.viewmodel.PrintPhase.Prepare
import com.epson.labeleditorcore.viewmodel.PrintPhase.Processing
import com.epson.labeleditorcore.viewmodel.PrintPhase.WaitingForOtherUsing
import com.epson.labeleditorcore.viewmodel.PrintPhase.WaitingForPrint
import logging.AppLogger

class PrintPhaseWithPrinter(
    var printPhase: PrintPhase = PrintPhase.None,
    var wifi: Boolean = false,
    var printCanceled: Boolean = false
) {

    constructor(printPhase: PrintPhase, wifi: Boolean) : this(printPhase, wifi, false)

    val isProgress
        get() = printPhase.isProgress()

    /**
     * Once printCanceled is set, cancel is never offered. Over Wi-Fi every progress phase is
     * cancellable; otherwise only GettingStatus and Prepare are, so Processing without Wi-Fi
     * returns false.
     */
    val cancellable
        get() = run {
            // Logs on every read of the property.
            AppLogger.log("printCanceled=$printCanceled")

            if (printCanceled) {
                false
            } else if (wifi) {
                when (printPhase) {
                    GettingStatus, WaitingForOtherUsing, Prepare, Processing, WaitingForPrint -> true
                    else -> false
                }
            } else {
                when (printPhase) {
                    GettingStatus, Prepare -> true
                    else -> false
                }
            }
        }
}
