/*
 * Holds two b_2 values, a flag and a callback, and passes them to toggleIconButton when called
 * during composition.
 */
package app.labeledit.actions

import androidx.compose.runtime.Composable
import x0.b_2

internal class ComposeWrapper(
    val state: b_2,
    val otherState: b_2,
    val flag: Boolean,
    val callback: () -> Unit
) {

    @Composable
    operator fun invoke() =
        toggleIconButton(state, otherState, flag, callback)
}
