/*
 * Holds two Painter values, a flag and a callback, and passes them to toggleIconButton when called
 * during composition.
 */
package app.labeledit.actions

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

internal class ComposeWrapper(
    val state: Painter,
    val otherState: Painter,
    val flag: Boolean,
    val callback: () -> Unit
) {

    @Composable
    operator fun invoke() =
        toggleIconButton(state, otherState, flag, callback)
}
