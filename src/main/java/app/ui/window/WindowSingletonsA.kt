/*
 * Holds one shared composable lambda that draws nothing, the dialog's default content.
 */
package app.ui.window

import androidx.compose.runtime.Composable

object WindowSingletonsA {
    val content: @Composable () -> Unit = {}
}
