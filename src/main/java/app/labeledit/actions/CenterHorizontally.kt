/*
 * Centers each part's rotated bounding box on the middle of the tape length, then recomputes the
 * label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class CenterHorizontally(
    private val parts: List<LabelParts>,
    private val model: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        parts.forEach {
            // With length 100, midX 30 and x 20, x becomes 50-30+20=40, which moves the box center
            // to 50.
            it.x.value =
                model.printTapeLength.value.toFloat() / 2 - it.rotateRect.midX + it.x.value
        }
        model.stretchLabelLength()
    }
}
