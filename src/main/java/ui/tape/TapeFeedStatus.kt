/*
 * Shows the progress dialog while a tape feed runs. The texts come from the view model, the feed
 * status decides whether cancel is offered, and cancelling calls tapeFeedCancel.
 */
package ui.tape

import androidx.compose.runtime.Composable
import app.ui.PrintProgressDialog
import com.epson.labeleditorcore.viewmodel.ViewModelBase

@Composable
fun TapeFeedStatus(viewModel: ViewModelBase) {
    if (viewModel.tapeFeedStatus.stateValue.isProgress) {
        PrintProgressDialog(
            title = viewModel.tapeFeedingMessage(),
            message = viewModel.tapeFeedProgressMessage(viewModel.tapeFeedOperation.stateValue),
            progress = viewModel.tapeFeedStatus.stateValue.cancellable,
            onCancel = { viewModel.tapeFeedCancel() }
        )
    }
}
