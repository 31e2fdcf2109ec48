/*
 * Ends a corner resize: clears the size-changing and resize flags, so cells are drawn again,
 * rebuilds cells with updateCell, then stretches the label and commits the change.
 */
package app.tablelabel

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

class ResizeEndLambda(
    private val viewModel: LabelEditViewModel,
    private val tableLabelParts: TableLabelParts
) : () -> Unit {
    override fun invoke() {
        viewModel.isPartsSizeChanging.value = false
        tableLabelParts.isResize.value = false
        tableLabelParts.updateCell()
        viewModel.stretchLabelLength()
        viewModel.changeProperty()
    }
}
