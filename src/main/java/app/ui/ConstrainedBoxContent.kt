/*
 * Wraps content in a full-width, fixed-height white panel with rounded top corners and a drop
 * shadow, using the width measured from the parent's constraints.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ui.clickable.clickableNoRipple
import ui.clickable.shadow

@Composable
fun ConstrainedBoxContent(
    height: Dp,
    content: @Composable () -> Unit
) {
    // BoxWithConstraints exposes the incoming maxWidth in pixels, which sizes the panel below.
    BoxWithConstraints {
        Box(
            modifier = Modifier
                .size(
                    width = with(LocalDensity.current) { constraints.maxWidth.toDp() },
                    height = height
                )
                .shadow(Color.Black, 0.3f, blurRadius = 20.dp, offsetY = 5.dp)
                .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .clickableNoRipple(),
            contentAlignment = Alignment.Center
        ) {
            // Centered by contentAlignment. clickableNoRipple() is applied to the panel that holds it.
            content()
        }
    }
}
