/*
 * Starts start page input by calling pageInputEndAction before setting isInputStartPage to true,
 * so that action always runs ahead of the new flag.
 */
package printpreview

import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

class StartPageInputHandler(val viewModel: PrintPreviewViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.pageInputEndAction()
        viewModel.isInputStartPage.value = true
    }

}
