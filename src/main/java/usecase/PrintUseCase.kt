/*
 * The print use case of ViewModelBase: the print controller (printer lookups, label reading, tape
 * images) under the names the view models call, with printing, resuming, tape feed, connection and
 * page observation run through PrintLabelsAction, PrintCoroutine, ConnectPrinterCoroutine and
 * ScanPagesCoroutine.
 */
package usecase

import android.content.Context
import android.net.Uri
import app.frame.ConnectPrinterCoroutine
import app.frame.LabelPrintController
import app.frame.PrintCoroutine
import app.frame.PrintLabelsAction
import app.frame.ScanPagesCoroutine
import app.text.TextUtils2
import channels.consumeEach
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.entity.PrintTapeOperation
import com.epson.labeleditorcore.repository.PrinterRepository
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth
import printjob.TapeWidthConfirmation

class PrintUseCase(context: Context, service: PrintManagerService) :
    LabelPrintController(context, service) {

    val printManager: PrinterRepository get() = printerRepository

    val printerConnection: PrintManagerService get() = printManagerService

    var isCanceled: Boolean
        get() = isCancelled
        set(value) { isCancelled = value }

    /** The connected printer's name, empty until printer information has been received. */
    fun printerLabel(): String = getPrinterNameIfSet()

    /** The connected printer's model, else the registered one, else the default model. */
    fun printerModel(): String = getConnectedPrinterName()

    fun normalTapeWidths(): List<Double> = getTapeWidths()

    fun specializedTapes(): List<TapeKindAndWidth> = getTapeKindsAndWidths()

    fun nearestWidth(widths: List<Double>, mm: Double): Double = nearestTapeWidth(widths, mm)

    fun readLabel(uri: Uri): TapeLabel = loadTapeLabel(uri)

    fun requestPrinterStatus(fetched: (PrinterStatus?) -> Unit) = fetchPrinterStatus(fetched)

    fun connectPrinter(connected: (PrinterInformation?) -> Unit) = ConnectPrinterCoroutine(this, connected).run()

    suspend fun observeCurrentPageNumber(onPage: (Int) -> Unit) = ScanPagesCoroutine(this, onPage).run()

    /**
     * A print that continues an interrupted one is neither logged nor saved to the history again.
     */
    fun print(
        continuePrint: Boolean,
        start: Int,
        end: Int,
        labels: List<TapeLabel>,
        receiveCompletion: (PrintAbortError) -> Unit,
        receiveValue: (PrintPrintingPhase) -> Unit,
        confirm: (TapeWidthConfirmation) -> Unit,
    ) {
        PrintLabelsAction(this, continuePrint, start, end, labels, receiveCompletion, receiveValue) {
            confirm(TapeWidthConfirmation(kind = it.kind, width = it.width))
        }.invoke()
    }

    fun resumePrint(context: Context, printer: PrinterInformation, confirm: (TapeWidthConfirmation) -> Unit) {
        PrintCoroutine(this, context, printer) {
            confirm(TapeWidthConfirmation(kind = it.kind, width = it.width))
        }.run()
    }

    /** Returns at the feed's end: leaving consumeEach closes the feed's channel. */
    suspend fun tapeFeed(
        mode: PrintTapeOperation,
        receiveCompletion: (PrintAbortError) -> Unit,
        receiveValue: (PrintPrintingPhase) -> Unit,
    ) {
        printerRepository.doTapeFeed(mode)?.consumeEach { info ->
            val phase = info.printPrintingPhase
            // an abort (the printer is gone, or its status stops the feed) ends the feed as well
            if (info.printError.isSuspend() || info.printError.isError || phase == PrintPrintingPhase.Complete) {
                receiveCompletion(info.printError)
                if (phase == PrintPrintingPhase.Complete || info.printError.isError) return
            } else if (phase != null) {
                receiveValue(phase)
            }
        }
    }

    fun printingProgressMessage(): String? = TextUtils2.getLocalizedString("common_printing", context)
}
