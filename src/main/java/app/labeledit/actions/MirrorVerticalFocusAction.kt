/*
 * Flips vertical mirroring on every focused part inside one changeProperty block. When focusParts
 * is null, it does nothing.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class MirrorVerticalFocusAction(private val model: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        model.focusParts?.let {
            model.changeProperty {
                it.forEach { parts ->
                    parts.isMirrorVertical.value = !parts.isMirrorVertical.value
                }
            }
        }
    }
}
