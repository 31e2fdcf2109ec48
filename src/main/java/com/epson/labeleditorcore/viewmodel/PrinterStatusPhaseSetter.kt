/*
 * Callback that stores its first phase argument in the shared ApplicationData.printerStatusPhase,
 * ignoring the second phase and the Published holder.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published

object PrinterStatusPhaseSetter : Function3<PrinterStatusPhase,PrinterStatusPhase, Published<PrinterStatusPhase>, kotlin.Unit> {
    override fun invoke(p1: PrinterStatusPhase, p2: PrinterStatusPhase, p3: Published<PrinterStatusPhase>) {
        ApplicationData.printerStatusPhase = p1
    }
}
