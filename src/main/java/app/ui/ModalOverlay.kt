/*
 * While isOpen is true, dims the whole screen, takes every tap that lands outside the dialog and
 * shows the content on a white rounded card width dp wide in the middle of the screen.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import app.surface.AppColors
import app.theme.PopupBackgroundColor

@Composable
fun ModalOverlay(isOpen: Boolean, width: Float, content: @Composable () -> Unit) {
    if (!isOpen) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.modalOverlay)
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .width(width.dp)
                .fillMaxHeight(0.8f)
                .clip(RoundedCornerShape(20.dp))
                .background(PopupBackgroundColor)
        ) {
            content()
        }
    }
}
