/*
 * Places each part's rotated right edge at the tape length minus the horizontal margin, then
 * recomputes the label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class AlignToRightMargin(
    private val parts: List<LabelParts>,
    private val model: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        parts.forEach {
            // With length 100, maxX 70, x 40 and margin 5, x becomes 100-70+40-5=65, so the edge
            // lands at 95.
            it.x.value =
                model.printTapeLength.value.toFloat() - it.rotateRect.maxX + it.x.value - model.horizontalMarginValueMM.value.toFloat()
        }
        model.stretchLabelLength()
    }
}
