/*
 * Holds a lazy-list item lambda that draws only a full-width spacer of zero height.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object FrameMenuComposables {
    /**
     * Takes up no vertical space, so adding this item leaves the list layout as it was.
     */
    val ItemContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.fillMaxWidth()
                .height(0.dp))
    }
}
