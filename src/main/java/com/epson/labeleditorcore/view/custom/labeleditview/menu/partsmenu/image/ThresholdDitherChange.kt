/*
 * A click handler that does not write the dither value itself. It passes a SetDitherThreshold
 * action to model.changeProperty, which runs the assignment.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

class ThresholdDitherChange(
    private val model: LabelEditViewModel,
    private val parts: ImageLabelParts
): () -> Unit {
    override fun invoke() {
        model.changeProperty(action = SetDitherThreshold(parts))
    }
}
