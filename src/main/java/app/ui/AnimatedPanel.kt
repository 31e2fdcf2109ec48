/*
 * Wraps content in an AnimatedVisibility that slides it in and out vertically, inside a Column
 * that fills the available space.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.compose.AnimationUtil

// 縦方向のスライドで表示・非表示を切り替えるラッパー
@Composable
fun animateContent(
    visible: Boolean,
    density: Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(modifier.fillMaxSize()) {
        // スライド量（px）
        val offset = with(LocalDensity.current) { density.dp.toPx() }.toInt()
        // The density argument is used as a dp length and turned into whole pixels; 50 dp on a
        // 2.625 density screen gives 131.25, truncated to 131.
        AnimatedVisibility(
            visible = visible,
            enter = AnimationUtil.getDefaultSlideInVertically(offset),
            exit = AnimationUtil.getDefaultSlideOutVertically(offset)
        ) {
            BoxWithConstraints(Modifier) {
                content()
            }
        }
    }
}
