/*
 * Resumes a print job through the printer repository and consumes the two channels it returns in
 * separate coroutines on the Default dispatcher. The printing-information stream drives the
 * ApplicationData phase and abort callbacks, while the result stream feeds onResult. run returns
 * right after launching both, so neither consumer blocks the caller or the other.
 */
package app.frame

import android.content.Context
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import channels.consumeEach
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrintingInformation
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import app.text.CoroutineScopeFactory
import tasks.CoroutineLauncher
import kotlinx.coroutines.launch
import app.datastore.PrintTapeKindAndWidth

class PrintCoroutine(
    private val controller: LabelPrintController,
    val applicationContext: Context,
    val information: PrinterInformation,
    private val  onResult: (PrintTapeKindAndWidth)->Unit
) {

    fun  run() {

        val (printingInformationFlow, printResultFlow) = controller.printerRepository.resumePrint(applicationContext, information)
        CoroutineScopeFactory.create(Dispatchers.Default).launch {
            printingInformationFlow.consumeEach { printingInformation: PrintingInformation ->
                        AppLogger.logger.log("receiveCompletion $printingInformation")
                        // Report progress while printing continues; otherwise report the error state
                        if (!printingInformation.printError.isSuspend() && (printingInformation.printPrintingPhase != PrintPrintingPhase.Complete)) {
                            // A null phase is skipped, so onPrintPhaseChanged is not called for
                            // that update.
                            printingInformation.printPrintingPhase?.also { phase->
                                ApplicationData.onPrintPhaseChanged?.invoke(phase)
                            }
                        } else {
                            // This branch also runs when the phase is Complete, handing
                            // onAbortError whatever printError that final update carries.
                            ApplicationData.onAbortError?.invoke(printingInformation.printError)
                        }
                }
            }
            CoroutineScopeFactory.create(Dispatchers.Default).launch {
                // Results reach onResult on the Default dispatcher, not the main one.
                printResultFlow.consumeEach { onResult(it) }
            }
        }
    }
