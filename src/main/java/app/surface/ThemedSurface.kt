/*
 * Wraps composable content in a MaterialTheme that always uses the light palette from ThemeColors,
 * with typography from PrintPreferenceDriver and shapes from ThemeShapes.
 */
package app.surface

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

object ThemedSurface {

  // Dark palette is built but never applied; the theme always uses the light one.
  private val darkPalette =
    darkColors(
      primary = ThemeColors.darkPrimary,
      primaryVariant = ThemeColors.primaryVariant,
      secondary = ThemeColors.secondary,
    )

  /**
   * Built once when the object initialises, so every Content call shares one Colors instance.
   */
  private val defaultColors =
    lightColors(
      primary = ThemeColors.lightPrimary,
      primaryVariant = ThemeColors.primaryVariant,
      secondary = ThemeColors.secondary,
    )

  @Composable
  fun Content(content: @Composable () -> Unit) {
    MaterialTheme(
      colors = defaultColors,
      typography = PrintPreferenceDriver.typography,
      shapes = ThemeShapes.shapes,
      content = content,
    )
  }
}
