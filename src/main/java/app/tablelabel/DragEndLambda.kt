/*
 * Finishes a drag on an unlocked table. Only the table that claimed the shared drag-target holder
 * clears it, hides the guide line and commits via stretchLabelLength then changeProperty. The
 * dragging flag is cleared either way.
 */
package app.tablelabel

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import java.util.UUID
import kotlin.jvm.internal.Ref

class DragEndLambda(
    private val viewModel: LabelEditViewModel,
    private val tableLabelParts: TableLabelParts,
    private val ref: Ref.ObjectRef<UUID?>
) : () -> Unit {
    override fun invoke() {
        if (viewModel.isSliderChanging.value) {
            return
        }
        if (!tableLabelParts.isLocked.value) {
            // A table that never moved during the gesture leaves the holder untouched and commits
            // nothing.
            if (ref.element == tableLabelParts.id) {
                ref.element = null
                viewModel.isShowGuideLine.value = false
                viewModel.stretchLabelLength()
                viewModel.changeProperty()
            }
            viewModel.isPartsDragging.value = false
        }
    }
}
