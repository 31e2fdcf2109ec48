/*
 * Picks a printer icon from the view model's connection status and draws it, so the icon changes
 * whenever that status state changes.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus
import com.epson.labeleditorcore.viewmodel.ViewModelBase
import com.epson.labeleditormobile.R

/**
 * Printing status display.
 * -----------------------
 * 現在は単純に印刷可能/不可で区別.
 *
 * @param viewModel "ViewModel"
 */
@Composable
fun showPrinterStatus(
    viewModel: ViewModelBase
) {
    // Only PrinterConnectStatus.Connect gives the normal icon, and every other status value falls
    // to the disconnected one.
    val id = when (viewModel.printerConnectStatus.getStateValue()) {
        PrinterConnectStatus.Connect -> R.drawable.common_printer_normal
        else -> R.drawable.common_printer_disconnected
    }
    val painter = painterResource(id)
    Image(painter, "")
}
