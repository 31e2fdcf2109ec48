/*
 * Callback for the all pages switch that stores the choice in isAllPagePrint and clears both
 * isInputStartPage and isInputEndPage, so no page number field stays in input mode.
 */
package printpreview

import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

// toggles printing of all pages and leaves page number input
class AllPagePrintChangeHandler(val viewModel: PrintPreviewViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.isAllPagePrint.value = checked
        viewModel.isInputStartPage.value = false
        viewModel.isInputEndPage.value = false
    }

}
