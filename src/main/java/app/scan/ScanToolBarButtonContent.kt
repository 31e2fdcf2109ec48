package app.scan

import androidx.compose.ui.graphics.Color
import app.surface.SurfaceColor
import x0.b_2

/**
 * Content of custom button for bottom tool bar
 */
data class ScanToolBarButtonContent(
    val text: String,
    val image: b_2? = null,
    val action: () -> Unit,
    val color: Color = SurfaceColor.defaultButtonColor,
    val enable: Boolean = true,
)
