/*
 * Holds one shared composable that draws a divider with width 0.5f.
 */
package app.labeledit.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.drawDivider

object LazyItemSingletons {
    val content: @Composable LazyItemScope.() -> Unit = {
        drawDivider(
            thickness = 0.5f
        )
    }
}
