/*
 * Forwards each printing phase it receives, unchanged, to ApplicationData's
 * printReceiveValueRefreshed callback.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.repository.PrintPrintingPhase

internal object PrintingPhaseListener : (PrintPrintingPhase) -> Unit {
    override fun invoke(phase: PrintPrintingPhase) {
        ApplicationData.printReceiveValueRefreshed.invoke(phase)
    }
}
