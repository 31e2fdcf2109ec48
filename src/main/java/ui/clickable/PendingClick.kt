/*
 * Builds a coroutine body that calls onClick only if pressed is still true when it runs.
 */
package ui.clickable

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun pendingClick(pressed: MutableState<Boolean>, onClick: () -> Unit): suspend CoroutineScope.() -> Unit = {
    if (pressed.value) {
        onClick()
    }
}
