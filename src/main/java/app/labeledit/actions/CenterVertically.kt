/*
 * Centers each part's rotated box vertically within the band between the top and bottom margins,
 * then recomputes the label length.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class CenterVertically(
    private val parts: List<LabelParts>,
    private val model: LabelEditViewModel
) : () -> Unit {
    override fun invoke() {
        parts.forEach {
            val topMargin = UnitUtil.pixelToMM(model.labelTopMargin.value.toFloat(), model.dpi.value).toFloat()
            val bottomMargin = UnitUtil.pixelToMM(model.labelBottomMargin.value.toFloat(), model.dpi.value).toFloat()
            // With width 24, both margins 2, midY 15 and y 10, y becomes (24-4)/2-15+10+2=7, so
            // the box center moves to 12.
            it.y.value = (model.printTapeWidth.value - (bottomMargin + topMargin)) / 2 -
                    it.rotateRect.midY + it.y.value + topMargin
        }
        model.stretchLabelLength()
    }
}
