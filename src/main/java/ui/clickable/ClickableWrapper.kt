/*
 * Gives the same touch-driven click and press dimming as Modifier.clickable, except that the
 * pressed flag comes from the caller, who can read or reset it elsewhere. Here enabled and
 * dimWhenPressed have no defaults and must be given.
 */
package ui.clickable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInteropFilter

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.clickableWrapper(
    enabled: Boolean,
    dimWhenPressed: Boolean,
    pressed: MutableState<Boolean>,
    onClick: () -> Unit,
) = composed {
    composed {
        if (enabled) {
            this
                .pointerInteropFilter(
                    onTouchEvent = TouchPressListener(
                        pressed = pressed,
                        onClick = { onClick() },
                    )
                )
                .alpha(
                    if (pressed.value && dimWhenPressed) 0.3f
                    else 1f
                )
        } else {
            // Passing interactionSource and indication by name selects the foundation clickable
            // rather than this package's overload. A null indication means no ripple.
            this.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = NoOpAction,
            )
        }
    }
}
