/*
 * Shows the print progress dialog only while printPhase reports progress. The messages come from
 * the view model, the phase decides whether cancel is offered, and cancelling calls printCancel.
 */
package printpreview

import androidx.compose.runtime.Composable
import app.ui.PrintProgressDialog
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

@Composable
fun PrintProgressOverlay(viewModel: PrintPreviewViewModel) {
    if (viewModel.printPhase.stateValue.isProgress) {
        PrintProgressDialog(
            message = viewModel.printProgressMessage(),
            title = viewModel.printPrintingMessage(),
            progress = viewModel.printPhase.stateValue.cancellable,
            onCancel = { viewModel.printCancel() }
        )
    }
}
