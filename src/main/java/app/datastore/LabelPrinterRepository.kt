/*
 * Adapts a process-wide printer manager (PrinterManager) and the LWPrint SDK to the
 * PrinterRepository interface, and turns SDK and service callbacks into messages on coroutine
 * channels that callers read. Discovery runs from startDiscover or startupSearch through
 * PrinterManager and comes back through didFindPrinter, which filters by modelList and pushes the
 * result onto the conflated discoverChannel. doPrintImage and doTapeFeed put fresh channels into
 * ApplicationData before starting a job, so the later phase, abort and suspend callbacks send
 * PrintingInformation to the current job's readers. fetchStatus installs a fresh printerStatusFlow
 * and consumes it, and fetchPrinter sends into whichever flow is current at that moment. The
 * companion fields and ApplicationData are shared by every instance.
 */
package app.datastore

import logging.AppLogger
import app.printer.PrinterDataLoader
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.LWPrintTapeKindEnum
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.PrintTapeOperation
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.PrintingInformation
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.repository.PrintStatusError
import com.epson.labeleditorcore.repository.PrinterRepository
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditorcore.viewmodel.PrintPhase
import com.epson.labeleditorcore.viewmodel.PrintPhaseWithPrinter
import com.epson.labeleditorcore.viewmodel.TapeFeedPhase
import com.epson.labeleditorcore.viewmodel.TapeFeedStatus
import com.epson.lwprint.sdk.LWPrint
import com.epson.lwprint.sdk.LWPrintObjectType
import android.content.Context
import android.graphics.Bitmap
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * Methods that call service.setPrinterRepository(this) make this instance the one the service
 * reports back to, so discovery, print and tape-feed callbacks all come back here.
 */
class LabelPrinterRepository(override var service: PrintManagerService) : PrinterRepository {

    companion object {
        var printPhaseWithPrinter = PrintPhaseWithPrinter()
        /**
         * Must be assigned before didFindPrinter first runs, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var modelList: List<String>
        /**
         * Written by changeTapeFeedOperationPhase and abortTapeFeedOperation and shared across all
         * instances.
         */
        var tapeFeedPhase = TapeFeedPhase.None
        /**
         * isUnsupportedTapeKind compares these by exact equality against service.modelName.
         */
        val supportedModels = arrayOf("LW-Z5000", "LW-Z5010")
    }

    /**
     * Holds the last list produced by didFindPrinter and is replaced as a whole each time. It is
     * separate from PrinterManager.discoveredPrinters, which holds the unfiltered results.
     */
    private var discoveredPrinters = listOf<PrinterInformation>()
    /**
     * CONFLATED keeps only the newest list, so a slow reader skips stale results and a send never
     * suspends. startDiscover replaces this channel and stopDiscover closes it.
     */
    private var discoverChannel: Channel<List<PrinterInformation>> = Channel(Channel.CONFLATED)

    /**
     * Starts out BUFFERED, but doPrintImage and resumePrint replace it with a rendezvous channel.
     * From then on, a send in confirmTapeWidth waits until the print caller receives.
     */
    private var tapeSettingChannel: Channel<PrintTapeKindAndWidth> = Channel(Channel.BUFFERED)
    /**
     * A single object is mutated and sent again for every print event, so every receiver holds the
     * same reference and sees later changes to it.
     */
    private val printingInformation = PrintingInformation(PrintAbortError())

    override fun isPrintSpeedSupport(): Boolean = PrinterManager.lwPrint.isPrintSpeedSupport()

    override fun isSupportHalfCut(): Boolean = PrinterManager.lwPrint.isSupportHalfCut()

    /**
     * Stored by connect and invoked again by connectPrinter after the selected printer has been
     * published.
     */
    private var connectCallback: ((PrinterInformation?) -> Unit)? = null
    private var printerStatus: PrinterStatus? = null

    override fun disconnectedPrinter() {
        AppLogger.log("disconnectedPrinter")
    }

    /**
     * Calls the callback at once with the manager's current printer, which may be null when
     * nothing is connected yet.
     */
    override fun connect(connectedPrinter: (PrinterInformation?) -> Unit) {
        service.setPrinterRepository(this)
        this.connectCallback = connectedPrinter
        return connectedPrinter(PrinterManager.printerInformation)
    }

    override fun connectPrinter(printer: PrinterInformation) {
        AppLogger.log("$this ${printer.mdl}")
        // The callback runs on an IO thread, and only after the send to printerInformationFlow has
        // completed.
        CoroutineScope(Dispatchers.IO).launch {
            PrinterManager.printerInformationFlow.send(printer)
            connectCallback?.invoke(printer)
        }
    }

    /**
     * Returns null until both the printer information and a status are known, even if
     * PrinterManager.tapeKind already holds a value.
     */
    override fun tapeKind(): LWPrintTapeKindEnum? {
        if (PrinterManager.printerInformation == null ||
            PrinterManager.printerStatus == null
        ) {
            return null
        }
        return PrinterManager.tapeKind
    }

    /**
     * Follows the same rule as tapeKind but returns None instead of null.
     */
    override fun tapeWidth(): LWPrintTapeWidthEnum {
        if (PrinterManager.printerInformation == null ||
            PrinterManager.printerStatus == null
        ) {
            return LWPrintTapeWidthEnum.None
        }
        return PrinterManager.tapeWidth ?: LWPrintTapeWidthEnum.None
    }

    /**
     * With no connection, tapeKind() is null, so this reports the tape as unsupported.
     */
    override fun isNotSupportedTape() = isUnsupportedTapeKind(tapeKind())

    override fun tapeKindFromStatus(status: PrinterStatus): LWPrintTapeKindEnum = PrinterManager.getTapeKind(status)

    override fun abortPrintOperation(printConnectionStatus: PrintConnectionStatus, printStatusError: PrintStatusError) {
        // The status refresh happens synchronously on the caller's thread. Only the error update
        // and the send are deferred to the coroutine.
        PrinterManager.refreshStatus(true)

        CoroutineScope(Dispatchers.IO).launch {
            // If printingInfoFlow is null, the error is still recorded on the shared object but
            // nothing is sent.
            printingInformation.printError = PrintAbortError(printConnectionStatus, printStatusError)
            ApplicationData.printingInfoFlow?.send(printingInformation)
        }
    }

    /**
     * Unlike a print abort, a tape-feed abort sends a new PrintingInformation on
     * pendingPrintingInfo and also moves tapeFeedPhase to Error.
     */
    override fun abortTapeFeedOperation(printConnectionStatus: PrintConnectionStatus, printStatusError: PrintStatusError) {
        PrinterManager.refreshStatus(true)
        tapeFeedPhase = TapeFeedPhase.Error

        // Started on the SDK's callback thread, so the abort is queued before the Complete phase
        // that the SDK reports next (changeTapeFeedOperationPhase sends the same way).
        CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            ApplicationData.pendingPrintingInfo?.send(
                PrintingInformation(
                    PrintAbortError(
                        printConnectionStatus,
                        printStatusError
                    )
                )
            )
        }
    }

    /**
     * Each of the four handled phases maps one to one onto a PrintPhase for every printer entry,
     * and the entry keeps its wifi and printCanceled values. Any other phase leaves the map
     * untouched, but the shared information is still sent.
     */
    override fun changePrintOperationPhase(jobPhase: PrintPrintingPhase) {

        CoroutineScope(Dispatchers.IO).launch {
            // The phase is set before the send at the end, so receivers read the new phase.
            printingInformation.printPrintingPhase = jobPhase

            for (entry in ApplicationData.labelStateHolder.printerStatusMap) {
                when (jobPhase) {
                    PrintPrintingPhase.Prepare -> {
                        PrintPhaseWithPrinter(
                            PrintPhase.Prepare,
                            entry.value.wifi,
                            entry.value.printCanceled
                        )
                            .also { ApplicationData.labelStateHolder.printerStatusMap[entry.key] = it }
                    }
                    PrintPrintingPhase.Processing -> {
                        PrintPhaseWithPrinter(
                            PrintPhase.Processing,
                            entry.value.wifi,
                            entry.value.printCanceled
                        )
                            .also { ApplicationData.labelStateHolder.printerStatusMap[entry.key] = it }
                    }
                    PrintPrintingPhase.WaitingForPrint -> {
                        PrintPhaseWithPrinter(
                            PrintPhase.WaitingForPrint,
                            entry.value.wifi,
                            entry.value.printCanceled
                        )
                            .also { ApplicationData.labelStateHolder.printerStatusMap[entry.key] = it }
                    }
                    PrintPrintingPhase.Complete -> {
                        PrintPhaseWithPrinter(
                            PrintPhase.Complete,
                            entry.value.wifi,
                            entry.value.printCanceled
                        )
                            .also { ApplicationData.labelStateHolder.printerStatusMap[entry.key] = it }
                    }
                    else -> {
                        /* ignore */
                    }
                }
            }


            ApplicationData.printingInfoFlow?.send(printingInformation)
        }
    }

    /**
     * WaitingForPrint and the other unhandled phases leave tapeFeedPhase and the map entries
     * unchanged. Here the map is updated on the caller's thread, and only the send runs in the
     * coroutine.
     */
    override fun changeTapeFeedOperationPhase(jobPhase: PrintPrintingPhase) {
        when (jobPhase) {
            PrintPrintingPhase.Prepare -> tapeFeedPhase = TapeFeedPhase.Prepare
            PrintPrintingPhase.Processing -> tapeFeedPhase = TapeFeedPhase.Processing
            PrintPrintingPhase.Complete -> tapeFeedPhase = TapeFeedPhase.Complete
            else -> {
            }
        }
        // A new object is built for each call, so earlier tape-feed messages that were already
        // sent keep their own phase.
        val printInfo = PrintingInformation(PrintAbortError())
        printInfo.printPrintingPhase = jobPhase

        for (entry in ApplicationData.labelStateHolder.tapeFeedStatusMap) {
            when (jobPhase) {
                PrintPrintingPhase.Prepare -> {
                    TapeFeedStatus(
                        TapeFeedPhase.Prepare,
                        entry.value.tapeFeedCanceled
                    ).also { ApplicationData.labelStateHolder.tapeFeedStatusMap[entry.key] = it }
                }
                PrintPrintingPhase.Processing -> {
                        TapeFeedStatus(
                            TapeFeedPhase.Processing,
                            entry.value.tapeFeedCanceled
                        ).also { ApplicationData.labelStateHolder.tapeFeedStatusMap[entry.key] = it }
                }
                PrintPrintingPhase.Complete -> {
                        TapeFeedStatus(
                            TapeFeedPhase.Complete,
                            entry.value.tapeFeedCanceled
                        ).also { ApplicationData.labelStateHolder.tapeFeedStatusMap[entry.key] = it }
                }
                else -> {
                    /* ignore */
                }
            }
        }



        CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            ApplicationData.pendingPrintingInfo?.send(printInfo)
        }
    }

    /**
     * Despite its name, ok is true when the kind alone makes the tape unsupported. Because this
     * when is used as an expression with no else branch, it must name every enum constant, so any
     * new kind has to be placed in one of the two groups. Example: a Normal tape on a model listed
     * in supportedModels, at Normal_36mm width with to = 0x81, gives ok false and reaches the
     * final test, where 0x81 and 0x80 = 0x80, so the result is true.
     */
    fun isUnsupportedTapeKind(lwSdkTapeKind: LWPrintTapeKindEnum?): Boolean {
        // An unknown (null) tape kind and die-cut tapes are treated as unsupported.
        val ok: Boolean = when (lwSdkTapeKind) {
            null -> true
            LWPrintTapeKindEnum.Normal,
            LWPrintTapeKindEnum.Transfer,
            LWPrintTapeKindEnum.Cable,
            LWPrintTapeKindEnum.Index,
            LWPrintTapeKindEnum.Braille,
            LWPrintTapeKindEnum.Olefin,
            LWPrintTapeKindEnum.ThermalPaper,
            LWPrintTapeKindEnum.Tube,
            LWPrintTapeKindEnum.PET,
            LWPrintTapeKindEnum.WideReserved1,
            LWPrintTapeKindEnum.WideReserved2,
            LWPrintTapeKindEnum.WideReserved3,
            LWPrintTapeKindEnum.WideReserved4,
            LWPrintTapeKindEnum.WideReserved5,
            LWPrintTapeKindEnum.WideReserved6,
            LWPrintTapeKindEnum.WideReserved7,
            LWPrintTapeKindEnum.HST,
            LWPrintTapeKindEnum.HST3,
            LWPrintTapeKindEnum.HST5,
            LWPrintTapeKindEnum.HST6,
            LWPrintTapeKindEnum.HST10_11,
            LWPrintTapeKindEnum.HST14,
            LWPrintTapeKindEnum.HST21,
            LWPrintTapeKindEnum.Vinyl,
            LWPrintTapeKindEnum.Cleaning,
            LWPrintTapeKindEnum.EquipmentManagement,
            LWPrintTapeKindEnum.Ribbon,
            LWPrintTapeKindEnum.Magnet,
            LWPrintTapeKindEnum.LuminousLight,
            LWPrintTapeKindEnum.HighQualityPaper,
            LWPrintTapeKindEnum.Iron,
            LWPrintTapeKindEnum.BrPET,
            LWPrintTapeKindEnum.BrVinyl,
            LWPrintTapeKindEnum.BrHST,
            LWPrintTapeKindEnum.BrSelfLam,
            LWPrintTapeKindEnum.Unknown,
            -> false

            LWPrintTapeKindEnum.DieCut1,
            LWPrintTapeKindEnum.DieCut2,
            LWPrintTapeKindEnum.DieCut3,
            LWPrintTapeKindEnum.DieCut4,
            LWPrintTapeKindEnum.DieCut5,
            LWPrintTapeKindEnum.DieCutCircle,
            LWPrintTapeKindEnum.DieCutEllipse,
            LWPrintTapeKindEnum.DieCutRoundedCorners,
            LWPrintTapeKindEnum.DieCutReserved1,
            LWPrintTapeKindEnum.DieCutReserved2,
            LWPrintTapeKindEnum.DieCutReserved3,
            LWPrintTapeKindEnum.DieCutReserved4,
            LWPrintTapeKindEnum.DieCutReserved5,
            LWPrintTapeKindEnum.DieCutReserved6,
            LWPrintTapeKindEnum.DieCutReserved7,
            LWPrintTapeKindEnum.DieCutReserved8,
            LWPrintTapeKindEnum.DieCutReserved9,
            LWPrintTapeKindEnum.DieCutReserved10,
            LWPrintTapeKindEnum.DieCutReserved11,
            LWPrintTapeKindEnum.DieCutReserved12,
            LWPrintTapeKindEnum.DieCutReserved13,

            LWPrintTapeKindEnum.BigrollDieCut,
            LWPrintTapeKindEnum.BrDieCutSelfLam1,
            LWPrintTapeKindEnum.BrDieCutSelfLam2,
            LWPrintTapeKindEnum.BrDieCutSelfLam3,
            LWPrintTapeKindEnum.BrDieCutSelfLam4,
            LWPrintTapeKindEnum.BrDieCutHST1,
            LWPrintTapeKindEnum.BrDieCutHST2,
            -> true
        }
        if (ok) return true

        // tapeWidth() is evaluated before the null checks below. When it returns None, the final
        // width test fails.
        val tapeWidth = tapeWidth()
        // A 36mm-wide tape whose status has bit 0x80 set cannot be printed by LW-Z5000/5010.
        if (PrinterManager.printerInformation == null) return true
        val status = PrinterManager.printerStatus
        // A missing status or a missing to value counts as unsupported.
        val to = status?.to ?: return true

        val mdl = service.getModelName()
        // This is an exact match: a modelName that only contains an entry of supportedModels does
        // not count.
        val contains = supportedModels.find {
            it == mdl
        }
        return (contains != null) && (tapeWidth == LWPrintTapeWidthEnum.Normal_36mm) &&
                (to and 0x80) != 0
    }


    /**
     * The abort error is replaced before the cancel, so the next time printingInformation is sent
     * it carries this single-argument error.
     */
    override fun resumePrintStop() {
        printingInformation.printError = PrintAbortError(true)
        PrinterManager.lwPrint.cancelPrint()
    }

    override fun sendResumeCommand() {
        service.resumePrint()
    }

    /**
     * Unlike doPrintImage, this keeps the existing printingInfoFlow and expects it to be set
     * already. A null value makes the cast throw.
     */
    override fun resumePrint(context: Context, printer: PrinterInformation): Pair<Channel<PrintingInformation>, Channel<PrintTapeKindAndWidth>> {

        ApplicationData.isPrinting = true

        // Closing the old channel ends any loop still receiving tape settings from the previous
        // job before the new rendezvous channel takes its place.
        tapeSettingChannel.close()
        tapeSettingChannel = Channel()

        printingInformation.printError = PrintAbortError()

        service.setPrinter(context, printer)
        service.resumePrint()
        return Pair(ApplicationData.printingInfoFlow as Channel<PrintingInformation>, tapeSettingChannel)
    }

    override fun kindOfTape(context: Context): List<Int> = PrinterManager.lwPrint.kindOfTape

    override fun pageNumberOfPrinting(pageNumber: Int) {
        // The send goes to whatever scanPageNumber last installed. It does nothing while that is
        // null, and otherwise waits in the coroutine until the page number is received.
        CoroutineScope(Dispatchers.IO).launch {
            ApplicationData.scanPageNumberFlow?.send(pageNumber)
        }
    }

    /**
     * Each call replaces the shared rendezvous channel, so only the most recent caller receives
     * page numbers.
     */
    override fun scanPageNumber(): Channel<Int> {
        return Channel<Int>()
            .also {
                ApplicationData.scanPageNumberFlow = it
            }
    }

    override fun discoverSetup(context: Context, pattern: Constants.DiscoverPattern) {
        AppLogger.log("discoverSetup")
        PrinterManager.startDiscover(context, pattern)
    }

    /**
     * Does nothing unless a discoverPrinter already exists. The stale flag and the cleared list
     * make a later startDiscover re-filter instead of restarting the SDK scan.
     * StartupPrinterSearchTask runs once, 4000 ms after this call.
     */
    override fun startupSearch(context: Context, pattern: Constants.DiscoverPattern) {
        AppLogger.log("startupSearchPrinter")
        service.setPrinterRepository(this)
        val sync = PrinterManager
        if (sync.discoverPrinter != null) {
            sync.discoveryStale = true
            sync.discoveredPrinters.clear()

            sync.discoverTimer = Timer().apply {
                schedule(StartupPrinterSearchTask(context), StrictMath.round(4000.0))
            }
            sync.startDiscover(context, pattern)
            sync.discoverPrinter?.startDiscover(context)
        }
    }

    override fun startDiscover(context: Context): Channel<List<PrinterInformation>> {
        // Each call gets a new channel, so a reader of the previous one receives nothing more from
        // didFindPrinter.
        discoverChannel = Channel(Channel.CONFLATED)
        service.setPrinterRepository(this)

        CoroutineScope(Dispatchers.IO).launch {
            AppLogger.log("startDiscover")
            PrinterManager.run {
                discovering = true
                // If discoverPrinter is null, neither branch runs and the returned channel never
                // delivers a list.
                discoverPrinter?.let {
                    if (discoveryStale) {
                        // Re-filter the already found printers by the current discover pattern.
                        val devices = discoveredPrinters.toMutableList()
                        discoveredPrinters.clear()
                        for (printerInfo in devices) {
                            // Example: with pattern Wifi, a printer whose infoType is "bluetooth"
                            // is dropped and one containing "tcp" is kept. Any pattern not listed
                            // here drops every printer.
                            when (discoverPattern) {
                                Constants.DiscoverPattern.Wifi ->
                                    if (printerInfo.infoType?.contains("tcp") == true)
                                        discoveredPrinters.add(printerInfo)
                                Constants.DiscoverPattern.Bluetooth ->
                                    if (printerInfo.infoType?.contains("bluetooth") == true)
                                        discoveredPrinters.add(printerInfo)
                                Constants.DiscoverPattern.All -> discoveredPrinters.add(printerInfo)
                                else -> {
                                }
                            }
                        }
                        printManagerInterface.didFindPrinter(discoveredPrinters)
                    } else {
                        discoveredPrinters.clear()
                        it.startDiscover(context)
                    }
                }
            }
        }

        return discoverChannel
    }

    override fun stopDiscover() {
        // Closing normally lets readers drain what is buffered and then finish their loops.
        discoverChannel.close(null)
        AppLogger.log("stopDiscover")
        PrinterManager.discoverPrinter?.let {
            it.stopDiscover()
            // Clearing the reference means startupSearch and startDiscover do nothing until
            // PrinterManager sets a new discoverPrinter.
            PrinterManager.discoverPrinter = null
        }
        PrinterManager.discoveredPrinters.clear()
    }

    override fun suspendPrintOperation(
        printConnectionStatus: PrintConnectionStatus,
        printStatusError: PrintStatusError
    ) {
        PrinterManager.refreshStatus(true)
        CoroutineScope(Dispatchers.IO).launch {

            // Same path as abortPrintOperation, but the error uses the three-argument form with
            // true as the last argument.
            printingInformation.printError = PrintAbortError(printConnectionStatus, printStatusError, true)
            ApplicationData.printingInfoFlow?.send(printingInformation)
        }
    }

    /**
     * Builds a separate LWPrint instance that shares the current printer information and fetches
     * status synchronously. No printer information gives null, which is unsupported. A null status
     * falls back to Unknown, which then goes through the model, width and to checks.
     */
    override fun isNotSupportedTapeSync(context: Context): Boolean {
        val kind = if (PrinterManager.lwPrint.getPrinterInformation() != null) {
            val inst = LWPrint(context)

            inst.setPrinterInformation(PrinterManager.lwPrint.getPrinterInformation())

            val lwSdkTapeKind = LWPrintTapeKindEnum.Unknown

            val status = inst.fetchPrinterStatus()
            if (status != null) {
                LWPrintTapeKindEnum.fromInt(inst.getTapeKindFromStatus(status.toMutableMap()))
            } else {
                lwSdkTapeKind
            }
        } else {
            null
        }
        val isNotSupported = isUnsupportedTapeKind(kind)
        return isNotSupported
    }

    override fun fetchStatus(service: PrintManagerService, fetched: ((PrinterStatus?) -> Unit)) {
        AppLogger.log("wait fetch")

        val sync = PrinterManager
        // Closing the old channel ends the consumeEach loop of any earlier fetchStatus, which then
        // logs "scode closed". The new rendezvous channel makes each send in fetchPrinter wait for
        // this consumer.
        sync.printerStatusFlow.close()
        sync.printerStatusFlow = Channel()

        ApplicationData.isPrinting = false
        CoroutineScope(Dispatchers.IO).launch {
            sync.refreshStatus(false)
            // Forwards every status to fetched until another fetchStatus or some other code closes
            // the channel.
            sync.printerStatusFlow.consumeEach { elem ->
                AppLogger.log("status fetched")
                fetched(elem)
            }
            AppLogger.log("scode closed")
        }
    }

    /**
     * The service argument is not used; this returns the manager's cached status.
     */
    override fun tmpStatus(service: PrintManagerService) = PrinterManager.printerStatus

    override fun printCancel() {
        PrinterManager.lwPrint.cancelPrint()
    }

    /**
     * Returns the Name property of the matching tape config only when it is a String. In every
     * other case, including a config that is not found, error throws IllegalStateException.
     */
    override fun defaultPrinterName(
        context: Context,
        tapeAutoPrintMm: Double,
        kind: TapeKind
    ): String {
        val properties = PrinterDataLoader.findTapeConfig(context, tapeAutoPrintMm, kind)
        properties?.get("Name")?.let {
            if (it is String) {
                return it
            }
        }
        error("Default Printer Name is Not Found")
    }

    /**
     * Hands out the same shared channel that connectPrinter sends into, not a copy of it.
     */
    override fun scanConnected(): Channel<PrinterInformation> {
        val sync = PrinterManager
        val channel = sync.printerInformationFlow
        return channel
    }

    override fun fetchPrinter(printerStatus: PrinterStatus?) {
        AppLogger.log("#3590 printerStatus:" + printerStatus?.connectStatus)
        CoroutineScope(Dispatchers.IO).launch {
            // The status is cached on this instance first and then sent, so the sent value and the
            // field agree.
            this@LabelPrinterRepository.printerStatus = printerStatus

            AppLogger.log("#3590 receiveCompletionNotExecute:" + ApplicationData.isPrinting)
            // While a job prints (doPrintImage, resumePrint), the statuses its abort and suspend
            // callbacks refresh are not handed to the last status request, the print's own check.
            if (ApplicationData.isPrinting) return@launch
            val isClosedForSend = PrinterManager.printerStatusFlow.isClosedForSend
            AppLogger.log("#3590 isClosedForSend:" + isClosedForSend)
            PrinterManager.printerStatusFlow.send(this@LabelPrinterRepository.printerStatus)
        }
    }

    /**
     * getPrintableSize returns the width in pixels as first and the resolution as second, as
     * printResolution shows. The millimetre value is only logged, and the pixel width is returned.
     */
    override fun manualPrintableArea(context: Context, tapeAutoPrintMm: Double, kind: TapeKind): Int {
        val sync = PrinterManager
        val size = sync.getPrintableSize(context, tapeAutoPrintMm, kind)
        val mm = UnitUtil.pixelToMM(size.first.toDouble(), size.second.toDouble())
        AppLogger.log(" width=${tapeAutoPrintMm} area=${size.first} px ${mm} mm")
        return size.first
    }

    override fun printResolution(context: Context, tapeAutoPrintMm: Double, kind: TapeKind): Int {
        val sync = PrinterManager
        val size = sync.getPrintableSize(context, tapeAutoPrintMm, kind)
        AppLogger.log(" width=${tapeAutoPrintMm} dpi=${size.second}")
        return size.second
    }

    /**
     * doPrintImage later reads this through makeParam, so it must be set before printing starts.
     */
    override fun setPrintParameter(parameter: PrintParameter) {
        val sync = PrinterManager
        sync.printParameter = parameter
    }

    override fun setPrinter(context: Context, printer: PrinterInformation) {
        service.setPrinter(context, printer)
    }

    /**
     * The printer check runs inside the coroutine, so a missing printer throws there and not to
     * the caller, who still gets the channel. Tape-feed phase and abort callbacks send on the
     * returned rendezvous channel.
     */
    override fun doTapeFeed(mode: PrintTapeOperation): Channel<PrintingInformation> {

        service.setPrinterRepository(this)
        val channel = Channel<PrintingInformation>().also {
            ApplicationData.pendingPrintingInfo = it
        }
        CoroutineScope(Dispatchers.IO).launch {
            val sync = PrinterManager
            if (sync.printerInformation === null) {
                error("must be connectPrinter != null")
            }
            sync.lwPrint.doTapeFeed(mode.rawValue)
        }

        return channel
    }

    /**
     * The print-info and tape-setting channels are replaced, and the abort error is reset, before
     * the job starts, so callbacks from the new job reach only the new readers. Example: an option
     * with BIT_8 and BIT_16 set on a model in objectTypeModels sets both Barcode1D and Barcode2D.
     * On any other model, the option is reset to 0 before makeParam.
     */
    override fun doPrintImage(
        images: ArrayList<Bitmap>,
        copies: Int,
        printSpeedOptionSet: PrintSpeedOptionSet
    ): Pair<Channel<PrintingInformation>, Channel<PrintTapeKindAndWidth>> {

        ApplicationData.isPrinting = true

        ApplicationData.printingInfoFlow?.close()
        ApplicationData.printingInfoFlow = Channel()

        tapeSettingChannel.close()
        tapeSettingChannel = Channel()

        printingInformation.printError = PrintAbortError()

        service.setPrinterRepository(this)

        CoroutineScope(Dispatchers.IO).launch {

            var printOption = printSpeedOptionSet

            val sync = PrinterManager
            if (sync.printerInformation === null) {
                error("must be connectPrinter != null")
            }

            var isSupportedPrinter = false
            // Support is judged by the SDK's model name, not by the PrinterInformation itself, and
            // a null name counts as unsupported.
            sync.printerInformation?.run {
                val modelName = sync.lwPrint.getModelName()
                if (modelName != null) {
                    if (sync.supportedModels.find { modelName == it } != null) {
                        isSupportedPrinter = true
                    }
                }
            }

            if (isSupportedPrinter) {
                val objectType = mutableListOf<LWPrintObjectType>()
                if (printOption.intersects(PrintSpeedOptionSet.BIT_8)) {
                    objectType.add(LWPrintObjectType.Barcode1D)
                    AppLogger.log("LWPrintPrintSpeed.ObjectTypeBarcode1D")
                }
                if (printOption.intersects(PrintSpeedOptionSet.BIT_16)) {
                    objectType.add(LWPrintObjectType.Barcode2D)
                    AppLogger.log("LWPrintPrintSpeed.ObjectTypeBarcode2D")
                }

                sync.lwPrint.setObjectType(objectType.toMutableSet())
            }
            if (!isSupportedPrinter) {
                printOption = PrintSpeedOptionSet(0)
            }

            sync.lwPrint.doPrintImage(
                images,
                sync.printParameter.makeParam(printOption),
                copies)

            // The page monitor starts with no delay and then repeats every 500 ms.
            sync.printStatusTimer = Timer().apply {
                schedule(PrintPageMonitorTask(), 0, StrictMath.round(500.0))
            }
        }
        return Pair(ApplicationData.printingInfoFlow as Channel<PrintingInformation>, tapeSettingChannel)
    }

    /**
     * The tape kind is read after a forced refresh. When no status is available, nothing is sent,
     * and only the log line records the call.
     */
    override fun confirmTapeWidth(tapeWidth: LWPrintTapeWidthEnum) {
        val sync = PrinterManager
        sync.refreshStatus(true)
        sync.printerStatus?.let { status ->
            val tapeKind2 = sync.getTapeKind(status)
            CoroutineScope(Dispatchers.IO).launch {
                // Once doPrintImage has set up a rendezvous channel, this send waits until the
                // print caller receives the pair.
                tapeSettingChannel.send(PrintTapeKindAndWidth(tapeKind2, tapeWidth))
            }
        }
        AppLogger.log("confirmTapeWidth tapeWidth=${tapeWidth}")
    }

    /**
     * The loop runs model by model, so results are grouped by model order, and a printer whose
     * product contains two model strings is added twice. Example: modelList ["A", "AB"] with
     * product "AB-1" yields that printer twice.
     */
    override fun didFindPrinter(printers: List<PrinterInformation>) {
        val tmpDeviceList: MutableList<PrinterInformation> = ArrayList()

        // Filter newly found printers against the modelList
        for (model in modelList) {
            for (printerInfo in printers) {
                var productName = printerInfo.product

                if (printerInfo.discover == Constants.DiscoverPattern.Wifi.rawValue) {
                    productName = printerInfo.product
                }
                if (productName != null && productName.contains(model)) {
                    tmpDeviceList.add(printerInfo)
                }
            }
        }
        discoveredPrinters = tmpDeviceList.toList()

        CoroutineScope(Dispatchers.IO).launch {
            // Sending on the conflated channel never suspends; a newer list overwrites an unread
            // one.
            discoverChannel.send(discoveredPrinters)
        }
    }

}
