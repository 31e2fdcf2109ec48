/*
 * Two shortcuts: clickableWithEnabled uses this package's touch-based clickable with dimming
 * turned off, and clickableNoRipple uses the foundation clickable with no indication, defaulting
 * to a handler that does nothing.
 */
package ui.clickable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.clickableWithEnabled(
    enabled: Boolean = true,
    onClick: () -> Unit,
) = composed {
    this.clickable(
        enabled = enabled,
        dimWhenPressed = false,
        onClick = { onClick() },
    )
}

fun Modifier.clickableNoRipple(
    onClick: () -> Unit = NoOpCallback,
) = composed {
    this.clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = { onClick() },
    )
}
