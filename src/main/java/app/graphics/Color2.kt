/*
 * The colours a label is drawn in: label parts print black on white, and "none" leaves the
 * area untouched.
 */
package app.graphics

import androidx.compose.ui.graphics.Color

object Color2 {
    val noneColor = Color.Transparent
    val solidColor = Color.Black
    val whiteColor = Color.White
    val defaultColor = Color.Black
}
