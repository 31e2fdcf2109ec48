/*
 * Pairs one side's stroke width in Dp with its fill colour.
 */
package app.border

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class Border(val strokeWidth: Dp, val color: Color)
