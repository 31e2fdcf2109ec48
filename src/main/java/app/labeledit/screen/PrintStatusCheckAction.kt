/*
 * Handles the result of a printer status check for the label editor. It stops the loading
 * indicator, then either opens print preview or reports a connection error.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks

import app.printer.error.PrintError

class PrintStatusCheckAction(
    private val viewModel: LabelEditViewModel,
    private val status: PrinterStatus?
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.isLoading.value = false
        // Results that arrive after the user has left the label editor are dropped, though loading
        // is still cleared above.
        if (viewModel.navigationLink.value != NavigationLinks.LabelEdit) {
            return
        }
        val stat = status
        // A null status and a status with a null connectStatus are both treated as a failed
        // connection, and the stored printerInfo is cleared.
        if (stat != null && (stat.connectStatus != null)) {
            viewModel.setObjectSetting()
            viewModel.setCopiesSetting(1)
            viewModel.navigation(NavigationLinks.PrintPreview)
        } else {
            viewModel.applicationError.value = PrintError.PrinterConnectError
            ApplicationData.printerInfo = null
        }
    }
}
