/*
 * Starts a drag on a table: unless a slider is changing or the table is locked, it marks parts as
 * dragging and adds the table to the view model's focus before any move arrives.
 */
package app.tablelabel

import androidx.compose.ui.geometry.Offset
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

class FocusOnDragStartLambda(
    private val viewModel: LabelEditViewModel,
    private val tableLabelParts: TableLabelParts
) : (Offset) -> Unit {
    override fun invoke(offset: Offset)  {
        if (viewModel.isSliderChanging.value) {
            return
        }
        if (!tableLabelParts.isLocked.value) {
            viewModel.isPartsDragging.value = true
            viewModel.addFocus(tableLabelParts)
        }
    }
}
