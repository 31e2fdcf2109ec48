/*
 * Starts end page input by calling pageInputEndAction before setting isInputEndPage to true, so
 * that action always runs ahead of the new flag.
 */
package printpreview

import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

class EndPageInputHandler(val viewModel: PrintPreviewViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.pageInputEndAction()
        viewModel.isInputEndPage.value = true
    }

}
