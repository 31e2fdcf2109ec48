/*
 * The corner shapes of the app's MaterialTheme (Material's default small, medium and large shapes).
 */
package app.surface

import androidx.compose.material.Shapes

object ThemeShapes {
    val shapes = Shapes()
}
