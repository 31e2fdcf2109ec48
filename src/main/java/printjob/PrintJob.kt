/*
 * The phase of the print job in progress, shared by every view model: ViewModelBase sets it when
 * a print fails and reads it to tell whether a print is still running.
 */
package printjob

import com.epson.labeleditorcore.viewmodel.PrintPhaseWithPrinter

object PrintJob {
    var current = PrintPhaseWithPrinter()
}
