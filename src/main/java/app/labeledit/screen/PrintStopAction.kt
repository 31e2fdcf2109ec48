/*
 * Stop action for an interrupted print. It clears the pending-print flag, and only when the abort
 * state is suspended does it call resumePrintStop and then clear the suspension.
 */
package app.labeledit.screen

import app.printer.error.PrintError
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

class PrintStopAction(
    private val viewModel: PrintPreviewViewModel
) : () -> Unit {
    override fun invoke() {
        ApplicationData.isPrintPending = false
        // Both branches read the same suspend flag, so the result does not depend on the error
        // type.
        val doResumePrint = if (viewModel.applicationError.value is PrintError.PrintTapeWidthError) {
            ApplicationData.abortError.isSuspend()
        } else {
            ApplicationData.abortError.isSuspend()
        }

        if (doResumePrint) {
            viewModel.resumePrintStop()
            ApplicationData.abortError.isSuspend = false
        }
    }
}
