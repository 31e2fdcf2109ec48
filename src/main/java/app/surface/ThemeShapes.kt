/*
 * The shapes of the app's MaterialTheme (ThemedSurface): small rounded corners on buttons and
 * fields, larger ones on cards and dialogs.
 */
package app.surface

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

object ThemeShapes {
    val shapes = Shapes(
        small = RoundedCornerShape(4.dp),
        medium = RoundedCornerShape(4.dp),
        large = RoundedCornerShape(8.dp)
    )
}
