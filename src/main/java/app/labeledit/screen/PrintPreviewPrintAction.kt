/*
 * Print action for the preview screen: with the printer disconnected it posts an internal printer
 * error, otherwise it calls previewPrint(false).
 */
package app.labeledit.screen

import app.printer.error.PrintError
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus

class PrintPreviewPrintAction(
    private val viewModel: PrintPreviewViewModel
) : () -> Unit {
    override fun invoke() {
        // Only the Disconnect status blocks printing; any other status goes ahead.
        if (viewModel.printerConnectStatus.value == PrinterConnectStatus.Disconnect) {
            viewModel.applicationError.value =
                PrintError.PrinterError("printer_error_internal_00000")
        } else {
            viewModel.previewPrint(false)
        }
    }
}
