/*
 * Adds a click handler driven by raw touch events; with dimWhenPressed set, the element fades to
 * 0.3 alpha while pressed. When disabled, it falls back to the foundation clickable with no
 * indication and a no-op action, so taps are swallowed silently.
 */
package ui.clickable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInteropFilter

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.clickable(
    enabled: Boolean = true,
    dimWhenPressed: Boolean = true,
    onClick: () -> Unit,
) = composed {
    // Remembered outside the inner block so the flag survives recomposition and is shared by the
    // touch listener and the alpha.
    val pressed = remember { mutableStateOf(false) }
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
            // Disabled: swallow clicks without any indication
            this.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = NoOpAction,
            )
        }

    }
}
