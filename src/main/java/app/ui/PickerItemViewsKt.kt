package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * List item that draws an empty box with a background color.
 * -----------------------
 */
internal val itemContent: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.background(Color.White))
}
