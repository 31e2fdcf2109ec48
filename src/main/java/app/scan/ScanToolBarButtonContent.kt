package app.scan

import androidx.compose.ui.graphics.Color
import app.surface.SurfaceColor
import androidx.compose.ui.graphics.painter.Painter

/**
 * Content of custom button for bottom tool bar
 */
data class ScanToolBarButtonContent(
    val text: String,
    val image: Painter? = null,
    val action: () -> Unit,
    val color: Color = SurfaceColor.defaultButtonColor,
    val enable: Boolean = true,
)
