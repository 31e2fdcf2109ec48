/*
 * Moves each part so its rotated box's top edge sits at the label's top margin, then recomputes
 * the label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class AlignToTopMargin(
    private val model: LabelEditViewModel,
    private val parts: List<LabelParts>
) : () -> Unit {
    override fun invoke() {
        // The margin is held in pixels, so it is converted to mm with the dpi once, before the
        // loop.
        val topMargin = UnitUtil.pixelToMM(model.labelTopMargin.value.toFloat(), model.dpi.value).toFloat()
        parts.forEach {
            // With y 10, minY 4 and margin 2, y becomes 8, which moves the top edge to 2.
            it.y.value =
                it.y.value - it.rotateRect.minY + topMargin
        }
        model.stretchLabelLength()
    }
}
