/*
 * Contract for the printer side of the app. It extends PrintManagerInterface and redeclares that
 * interface's callbacks for found printers, connection, status, tape width, page number, phase
 * changes and aborts. It adds discovery, connection, printing, tape feed and tape capability
 * queries. Progress comes back through DiscoverFlow streams rather than return values. A
 * PrintManagerService can be held and swapped through getService and setService.
 */
package com.epson.labeleditorcore.repository

import android.content.Context
import android.graphics.Bitmap

import app.datastore.PrintManagerInterface
import app.datastore.PrintSpeedOptionSet
import app.datastore.PrintTapeKindAndWidth

import channels.DiscoverFlow

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.LWPrintTapeKindEnum
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.PrintTapeOperation
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.PrintingInformation
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.service.PrintManagerService

interface PrinterRepository: PrintManagerInterface {
    /**
     * Nullable, so callers must handle the case where no service is held, including after
     * setService(null).
     */
    var service: PrintManagerService
    override fun disconnectedPrinter()
    // printer connection
    override fun didFindPrinter(printers: List<PrinterInformation>)
    override fun connectPrinter(printer: PrinterInformation)
    override fun fetchPrinter(status: PrinterStatus?)
    override fun confirmTapeWidth(tapeWidth: LWPrintTapeWidthEnum)
    override fun pageNumberOfPrinting(pageNumber: Int)
    override fun changePrintOperationPhase(phase: PrintPrintingPhase)
    override fun changeTapeFeedOperationPhase(phase: PrintPrintingPhase)
    /**
     * Receives the same pair of types that PrintAbortError stores, a PrintConnectionStatus and a
     * PrintStatusError.
     */
    override fun abortPrintOperation(connectionStatus: PrintConnectionStatus, error: PrintStatusError)
    override fun abortTapeFeedOperation(connectionStatus: PrintConnectionStatus, error: PrintStatusError)
    override fun suspendPrintOperation(connectionStatus: PrintConnectionStatus, error: PrintStatusError)
    fun tapeKind(): LWPrintTapeKindEnum?
    fun tapeWidth(): LWPrintTapeWidthEnum
    /**
     * Streams whole lists of printers, whereas scanConnected streams a single PrinterInformation.
     */
    fun startDiscover(context: Context): DiscoverFlow<List<PrinterInformation>>
    fun stopDiscover()
    fun discoverSetup(context: Context, pattern: Constants.DiscoverPattern)
    fun startupSearch(context: Context, pattern: Constants.DiscoverPattern)
    fun isNotSupportedTape(): Boolean
    fun isNotSupportedTapeSync(context: Context): Boolean
    fun connect(connectedPrinter: (PrinterInformation?) -> Unit)
    fun scanConnected(): DiscoverFlow<PrinterInformation>
    fun scanPageNumber(): DiscoverFlow<Int>

    fun setPrintParameter(parameter: PrintParameter)
    fun setPrinter(context: Context, printer: PrinterInformation)
    /**
     * Delivers the status through the fetched callback, whereas tmpStatus returns a PrinterStatus
     * directly from the given service.
     */
    fun fetchStatus(service: PrintManagerService, fetched: (PrinterStatus?) -> Unit)
    fun tmpStatus(service: PrintManagerService): PrinterStatus?
    /**
     * Returns the same pair as doPrintImage: a stream of printing progress and a stream of tape
     * kind and width.
     */
    fun resumePrint(context: Context, printer: PrinterInformation): Pair<DiscoverFlow<PrintingInformation>, DiscoverFlow<PrintTapeKindAndWidth>>
    fun resumePrintStop()
    fun sendResumeCommand()

    /**
     * Takes the page images as a list of Bitmap, plus an Int margin and speed options, and its
     * results arrive through the two returned streams.
     */
    fun doPrintImage(
        images: ArrayList<Bitmap>,
        margin: Int,
        printSpeedOpt: PrintSpeedOptionSet
    ): Pair<DiscoverFlow<PrintingInformation>, DiscoverFlow<PrintTapeKindAndWidth>>
    fun printCancel()
    /**
     * The result is nullable, so callers must handle getting no stream back for a tape feed.
     */
    fun doTapeFeed(mode: PrintTapeOperation): DiscoverFlow<PrintingInformation>?
    fun tapeKindFromStatus(status: PrinterStatus): LWPrintTapeKindEnum
    /**
     * Takes a tape width and kind and returns an Int, and printResolution and defaultPrinterName
     * take the same three arguments.
     */
    fun manualPrintableArea(context: Context, tapeWidth: Double, tapeKind: TapeKind): Int
    fun isSupportHalfCut(): Boolean
    fun kindOfTape(context: Context): List<Int>
    fun defaultPrinterName(context: Context, width: Double, kind:TapeKind): String
    fun printResolution(context: Context, tapeWidth: Double, tapeKind: TapeKind): Int
    fun isPrintSpeedSupport(): Boolean
}
