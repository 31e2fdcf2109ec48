/*
 * A no-argument action that sets the image part's dither value to threshold when invoked, so it
 * can be handed to changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image

import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

class SetDitherThreshold(
    private val parts: ImageLabelParts
): () -> Unit {
    override fun invoke() {
        parts.dither.value = DitherMethod.threshold
    }
}
