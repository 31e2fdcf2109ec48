/*
 * Holds one shared composable lambda that draws nothing, kept as a reusable instance.
 */
package app.ui.window

import androidx.compose.runtime.Composable

object WindowSingletonsB {
    val content: @Composable () -> Unit = {}
}
