/*
 * Builds press-and-repeat click modifiers. clickable creates a remembered pressed flag and hands
 * it to pressClickable. pressClickable keeps a trigger timer, a repeat timer and the current
 * interval in remembered state, and while enabled passes them with the callbacks to a
 * PressRepeatListener installed through pointerInteropFilter. While disabled it cancels both timers, clears
 * the pressed flag and falls back to a disabled foundation clickable.
 */
package ui.clickable

import androidx.compose.foundation.clickable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import java.util.Timer
import androidx.compose.ui.input.pointer.pointerInteropFilter

fun Modifier.clickable(
    enabled: Boolean = true,
    onPress: () -> Unit,
    onLongPress: () -> Unit = NoOpAction,
    onTrigger: () -> Unit = NoOpTrigger
): Modifier = composed {
    val isPressed = remember { mutableStateOf(false) }
    this.pressClickable(enabled, isPressed, onPress, onLongPress, onTrigger)
}

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.pressClickable(
    enabled: Boolean,
    isPressState: MutableState<Boolean>,
    onPress: () -> Unit,
    onLongPress: () -> Unit,
    onTrigger: () -> Unit
): Modifier = composed {
    // These slots are remembered per call site, so the listener and the disabled branch act on the
    // same Timer objects across recompositions.
    val triggerTimer = remember { mutableStateOf<Timer?>(null) }
    val repeatTimer = remember { mutableStateOf<Timer?>(null) }
    val currentInterval = remember { mutableStateOf(200L) }

    when {
        enabled -> {
            this.pointerInteropFilter(
                null,
                PressRepeatListener(
                    onPress,
                    isPressState,
                    triggerTimer,
                    repeatTimer,
                    currentInterval,
                    onTrigger,
                    onLongPress
                )
            )
        }
        else -> {
            // Stop pending timers and release the pressed state while disabled.
            repeatTimer.value?.cancel()
            repeatTimer.value = null
            triggerTimer.value?.cancel()
            triggerTimer.value = null
            isPressState.value = false
            this.clickable(enabled = false, onClick = {})
        }
    }
}
