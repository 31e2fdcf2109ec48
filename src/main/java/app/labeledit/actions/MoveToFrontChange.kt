/*
 * Each time it is invoked, calls moveLabelPartsToFrontMost inside changeProperty for the single
 * part captured at construction.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

internal class MoveToFrontChange(
    private val model: LabelEditViewModel,
    private val parts: LabelParts
) : () -> Unit {
    override fun invoke() {
        model.changeProperty {
            model.moveLabelPartsToFrontMost(parts)
        }
    }
}
