/*
 * Places each part's rotated bottom edge at the tape width minus the bottom margin, then
 * recomputes the label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class AlignToBottomMargin(
    private val model: LabelEditViewModel,
    private val parts: List<LabelParts>
) : () -> Unit {
    override fun invoke() {
        val bottomMargin = UnitUtil.pixelToMM(model.labelBottomMargin.value.toFloat(), model.dpi.value).toFloat()
        parts.forEach {
            // With width 24, maxY 20, y 10 and margin 2, y becomes 24-20+10-2=12, so the bottom
            // edge moves to 22.
            it.y.value =
                model.printTapeWidth.value - it.rotateRect.maxY + it.y.value - bottomMargin
        }
        model.stretchLabelLength()
    }
}
