/*
 * Click action for the print range row that sets isActiveSelectPrintRangeView to true, revealing
 * the range overlay.
 */
package printpreview

import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

// opens the print range selection view
class ShowPrintRangeAction(val viewModel: PrintPreviewViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.isActiveSelectPrintRangeView.value = true
    }

}
