/*
 * Moves each part horizontally toward the left margin, then recomputes the label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import g3.MarginCalculator

internal class AlignToLeftMargin(
    private val parts: List<LabelParts>,
    private val model: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        parts.forEach {
            // MarginCalculator receives the offset from the rotated box's left edge to x, the
            // margin in mm, and the x property itself.
            it.x.let { x ->
                MarginCalculator.applyMargin(
                    x.value - it.rotateRect.minX,
                    model.horizontalMarginValueMM.value.toFloat(),
                    x
                )
            }
        }
        // Runs once, after every part has moved.
        model.stretchLabelLength()
    }
}
