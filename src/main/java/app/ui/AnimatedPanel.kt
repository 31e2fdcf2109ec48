/*
 * A bottom panel of the given height in dp, full width, that slides up from the bottom edge of its
 * parent when visible turns true and slides back down when it turns false. The modifier applies to
 * the animated panel, so an offset moves it, for example above the soft keyboard.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AnimatedPanel(
    visible: Boolean,
    height: Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        AnimatedVisibility(
            visible = visible,
            modifier = modifier,
            enter = slideInVertically { it },
            exit = slideOutVertically { it }
        ) {
            Box(Modifier.fillMaxWidth().height(height.dp)) { content() }
        }
    }
}
