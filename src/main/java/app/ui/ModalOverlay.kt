/*
 * While isOpen is true, shows the content on a white card across the screen's width, height dp
 * high at the bottom of the screen, which takes the taps that land on it; the label above stays
 * in view and can be tapped. The dialogs pass 280: the editor lifts its side buttons above a 280
 * dp menu while a part is focused, and the menus lay out against the screen's width (tabs,
 * sliders, grids).
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import app.theme.PopupBackgroundColor

@Composable
fun ModalOverlay(isOpen: Boolean, height: Float, content: @Composable () -> Unit) {
    if (!isOpen) return
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp)
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(PopupBackgroundColor)
                .pointerInput(Unit) { detectTapGestures { } }
        ) {
            content()
        }
    }
}
