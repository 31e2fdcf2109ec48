/*
 * Flips horizontal mirroring on every focused part inside one changeProperty block. When
 * focusParts is null, nothing runs.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class MirrorHorizontalFocusAction(private val model: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        model.focusParts?.let {
            model.changeProperty {
                it.forEach { parts ->
                    parts.isMirrorHorizontal.value = !parts.isMirrorHorizontal.value
                }
            }
        }
    }
}
