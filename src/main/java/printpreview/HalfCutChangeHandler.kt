/*
 * Switch callback that stores the new half cut state directly in isHalfCut.
 */
package printpreview

import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

class HalfCutChangeHandler(val viewModel: PrintPreviewViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.isHalfCut.value = checked
    }
}
