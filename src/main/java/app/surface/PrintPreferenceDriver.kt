/*
 * The typography of the app's MaterialTheme (ThemedSurface), which reads it from here: Material's
 * default type scale with the body text at 16 sp.
 */
package app.surface

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

object PrintPreferenceDriver {
    val typography = Typography(body1 = TextStyle(fontSize = 16.sp))
}
