/*
 * Switch callback that stores the new tape cut state directly in isTapeCut.
 */
package printpreview

import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

class TapeCutChangeHandler(val viewModel: PrintPreviewViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.isTapeCut.value = value
    }
}
