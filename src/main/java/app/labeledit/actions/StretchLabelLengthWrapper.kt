/*
 * Recomputes the label length inside changeProperty each time it is invoked.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class StretchLabelLengthWrapper(private val model: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        model.changeProperty {
            model.stretchLabelLength()
        }
    }
}
