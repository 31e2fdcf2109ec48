/*
 * Returns a plain Modifier; its only work is the side effect it runs during composition.
 */
package ui.clickable

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

// Runs [perform] when [value] differs from the one seen in the previous composition
fun <T> Modifier.performOnChange(
    value: T,
    perform: () -> Unit,
) = composed {
    val state = remember { mutableStateOf(value) }
    if (derivedStateOf { state.value != value }.value) {
        perform()
    }
    // The value is saved after the check, so the first composition never fires and each later one
    // compares against the previous value.
    state.value = value
    Modifier
}
