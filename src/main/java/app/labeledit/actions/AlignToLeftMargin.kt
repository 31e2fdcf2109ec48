/*
 * Moves each part horizontally toward the left margin, then recomputes the label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class AlignToLeftMargin(
    private val parts: List<LabelParts>,
    private val model: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        parts.forEach {
            // x becomes the offset from the rotated box's left edge to x plus the margin in mm,
            // so the left edge lands on the margin.
            it.x.let { x ->
                x.value =
                    x.value - it.rotateRect.minX +
                    model.horizontalMarginValueMM.value.toFloat()
            }
        }
        // Runs once, after every part has moved.
        model.stretchLabelLength()
    }
}
