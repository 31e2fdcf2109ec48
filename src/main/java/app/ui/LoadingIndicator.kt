/*
 * Draws a spinner centered in the given area while isLoading is true, and nothing otherwise. While
 * it shows, the area swallows taps so that nothing under it reacts during the load.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.epson.labeleditorcore.common.util.Published
import ui.clickable.clickableNoRipple

@Composable
fun LoadingIndicator(isLoading: Boolean, modifier: Modifier = Modifier.fillMaxSize()) {
    if (isLoading) {
        Box(modifier = modifier.clickableNoRipple(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}

/** Follows a Published flag, so the spinner appears and goes with it. */
@Composable
fun LoadingIndicator(isLoading: Published<Boolean>) {
    LoadingIndicator(isLoading.getStateValue())
}
