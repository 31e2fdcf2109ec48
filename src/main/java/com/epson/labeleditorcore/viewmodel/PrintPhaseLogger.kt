/*
 * Callback for a Published print phase that logs only the printPhase part of the new value. The
 * previous value and the publisher are ignored.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published

internal object PrintPhaseLogger : (PrintPhaseWithPrinter, PrintPhaseWithPrinter, Published<PrintPhaseWithPrinter>) -> Unit {
    override fun invoke(
        value: PrintPhaseWithPrinter,
        p2: PrintPhaseWithPrinter,
        p3: Published<PrintPhaseWithPrinter>
    ) {
        AppLogger.write("printPhase:${value.printPhase}")
    }
}
