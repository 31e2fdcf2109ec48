/*
 * Draws a material Divider in the given color and sizes it by orientation. Horizontal dividers
 * span the full width with a height of thickness, and vertical ones span the full height with that
 * width.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.surface.AppColors

/**
 * Dividerをグローバルカラーで描く.
 * -----------------------
 */
@Composable
fun drawDivider(
    color: Color = AppColors.dividerColor,
    thickness: Float = 1f,
    isHorizontal: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Shadows the parameter so the caller's modifier is extended, not replaced; for example,
    // thickness 2f horizontal gives full width and a 2 dp height.
    val modifier = if (isHorizontal) {
        modifier.fillMaxWidth().height(thickness.dp)
    } else {
        modifier.fillMaxHeight().width(thickness.dp)
    }
    Divider(modifier = modifier, color = color)
}
