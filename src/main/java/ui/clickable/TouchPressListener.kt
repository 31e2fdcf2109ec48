/*
 * Turns raw touch events into a press flag and a click. A down sets pressed, an up fires onClick
 * only while pressed and then clears it, and a cancel clears it without clicking.
 */
package ui.clickable

import android.view.MotionEvent
import androidx.compose.runtime.MutableState

class TouchPressListener(
    private val pressed: MutableState<Boolean>,
    private val onClick: () -> Unit,
) : (MotionEvent) -> Boolean {

    override fun invoke(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed.value = true
            }

            // A lifting secondary finger counts as a release too.
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                if (pressed.value) {
                    onClick()
                    pressed.value = false
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                pressed.value = false
            }
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true
    }
}
