/*
 * Declares the callbacks through which printer events are reported: printers found, connection and
 * disconnection, fetched status and tape width, the page being printed, and the phase changes,
 * aborts and suspension of print and tape-feed jobs. Aborts and suspension carry both the
 * connection status and the error.
 */
package app.datastore

import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.repository.PrintStatusError

/** What PrinterManager tells the printer repository: discovery, status and job progress. */
interface PrintManagerInterface {
    fun disconnectedPrinter()
    fun didFindPrinter(printers: List<PrinterInformation>)
    fun connectPrinter(printer: PrinterInformation)
    fun fetchPrinter(status: PrinterStatus?)
    fun confirmTapeWidth(tapeWidth: LWPrintTapeWidthEnum)
    /**
     * PrintPageMonitorTask calls this from its timer thread, and only with a page number above
     * zero.
     */
    fun pageNumberOfPrinting(pageNumber: Int)
    fun changePrintOperationPhase(phase: PrintPrintingPhase)
    fun changeTapeFeedOperationPhase(phase: PrintPrintingPhase)
    fun abortPrintOperation(connectionStatus: PrintConnectionStatus, error: PrintStatusError)
    fun abortTapeFeedOperation(connectionStatus: PrintConnectionStatus, error: PrintStatusError)
    fun suspendPrintOperation(connectionStatus: PrintConnectionStatus, error: PrintStatusError)
}
