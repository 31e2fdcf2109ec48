/*
 * Stores the new rotation in multiRotation and rotates every focused part by the step from
 * currentRotation.
 */
package app.labeledit.actions

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class RotatePartsAction(private val model: LabelEditViewModel) : (Float, Float, Published<Float>) -> Unit {
    override fun invoke(rotation: Float, currentRotation: Float, published: Published<Float>) {
        model.multiRotation.value = rotation
        model.focusParts?.forEach {
            // The update is relative, so each part keeps its own offset: a part at 30 with the
            // value moving from 10 to 50 ends at 70.
            it.rotation.value = rotation - currentRotation + it.rotation.value

            // 角度を0-360度にするための処理
            if (it.rotation.value < 0.0f) {
                it.rotation.value += 360
            }
            // One correction in each direction keeps the result within 0 to 360 only for steps
            // under a full turn, and 360 itself stays as it is.
            if (it.rotation.value > 360.0f) {
                it.rotation.value += -360
            }
        }
    }
}
