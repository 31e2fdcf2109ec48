/*
 * Groups a button's label, click action, optional image, colour and enabled flag; image, colour
 * and flag have defaults.
 */
package app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import app.surface.AppColors

data class ButtonContent(val text: String, val image: Painter? = null, val action: () -> Unit, val color: Color = AppColors.buttonColor, val enabled: Boolean = true)
