/*
 * Drives press-and-hold repeating from touch events. A down calls onPress, sets pressed and starts
 * a Timer that runs a RepeatTask at once and then every 10 ms. Any release or cancel stops both
 * timers, resets the repeat delay, clears pressed and calls onRelease. The timers, delay and
 * pressed flag are caller-owned states shared with RepeatTask.
 */
package ui.clickable

import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import java.util.Timer

class PressRepeatListener(
    private val onPress: () -> Unit,
    private val isPressed: MutableState<Boolean>,
    private val initialTimer: MutableState<Timer?>,
    private val repeatTimer: MutableState<Timer?>,
    private val repeatDelay: MutableState<Long>,
    private val onRelease: () -> Unit,
    private val onRepeat: () -> Unit,
) : (MotionEvent) -> Boolean {

    override fun invoke(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                onPress()
                isPressed.value = true
                initialTimer.value = Timer()
                // The arguments 0 and 10 mean the first run happens immediately and then repeats
                // every 10 ms until the timer is cancelled.
                initialTimer.value?.schedule(
                    RepeatTask(
                        timer = repeatTimer,
                        repeatDelay = repeatDelay,
                        delay = 10,
                        period = 10,
                        pressed = isPressed,
                        onRepeat = onRepeat,
                    ),
                    0,
                    10,
                )
            }

            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> {
                // This listener only ever sets repeatTimer to null; RepeatTask is given that
                // state, so it is stopped here before the initial timer.
                repeatTimer.value?.cancel()
                repeatTimer.value = null

                initialTimer.value?.cancel()
                initialTimer.value = null

                // Reset the repeat delay for the next press
                repeatDelay.value = 200
                // Cleared before onRelease, so the callback already sees the released state.
                isPressed.value = false
                onRelease()
            }
        }
        return true
    }
}
