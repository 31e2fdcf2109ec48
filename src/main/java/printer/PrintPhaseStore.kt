/*
 * Keeps the phase of the last failed print outside any view model instance.
 */
package printer

import com.epson.labeleditorcore.viewmodel.PrintPhaseWithPrinter

object PrintPhaseStore {
    var lastPrintPhase: PrintPhaseWithPrinter? = null
}
