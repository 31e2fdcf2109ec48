/*
 * Draws a filled check-circle icon tinted SurfaceColors.Selected or SurfaceColors.Normal according
 * to selected, filling its parent unless a modifier is passed.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.surface.SurfaceColors

@Composable
fun CheckCircleIcon(
    selected: Boolean,
    modifier: Modifier = Modifier.fillMaxSize()
) {
    Icon(
        imageVector = Icons.Filled.CheckCircle,
        contentDescription = "",
        modifier = modifier,
        tint = if (selected) SurfaceColors.Selected else SurfaceColors.Normal,
    )
}
