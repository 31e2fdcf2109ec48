/*
 * Holds one shared composable lambda that draws nothing, reusable as empty content.
 */
package app.labeledit.screen

import androidx.compose.runtime.Composable

object PrintPreviewSingletons {
    val content: @Composable () -> Unit = {}
}
