/*
 * Exposes updateTapeWidthToPrinterTapeWidth on the printer connect view model as a no-argument
 * callback object.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel

class PrinterConnectTapeWidthAction(private val viewModel: PrinterConnectViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.updateTapeWidthToPrinterTapeWidth()
    }
}
