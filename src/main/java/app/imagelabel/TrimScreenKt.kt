/*
 * Draws the trim canvas and lets the user pinch-zoom and drag it, with the centred image and trim
 * overlay from trimBox inside. The zoom factor lives in viewModel.galdeRioScaleValue, so it is
 * shared state. The pan offsets are local remembered state. Each gesture event first updates the
 * scale and then clamps the new offsets against limits computed from that updated scale.
 */
package app.imagelabel

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import app.text.dpToPx
import app.theme.TrimCanvasBackground

@Composable
internal fun trimScreen(viewModel: LabelEditViewModel, image: Bitmap, canvasSize: Size) {
    val context = LocalContext.current
    val screenWidth = ScreenUtil.getScreenWidthDp(context)
    val width = canvasSize.width
    val height = canvasSize.height
    // Offsets are pixel translations fed to graphicsLayer and survive recomposition through
    // remember.
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    var `move` by remember { mutableStateOf(Offset.Zero) }
    // Reading the view model state here makes the box recompose with the new scale after each
    // gesture updates it.
    val scale = viewModel.galdeRioScaleValue.getStateValue()

    Box(
        modifier = Modifier
            .size(width.dp, height.dp)
            // 设置缩放
            .scale(scale)
            .graphicsLayer(
                translationX = offsetX,
                translationY = offsetY,
            )
            .background(TrimCanvasBackground)
            .pointerInput(Unit) {
                // Rotation is reported but ignored, and only centroid, pan and zoom are used.
                detectTransformGestures(false) { centroid: Offset, pan: Offset, zoom: Float, rotation: Float ->
                    `move` = centroid
                    var s = viewModel.galdeRioScaleValue.value * zoom
                    // Clamps the accumulated scale to 1..5, so a scale of 4 with zoom 1.5 gives 6
                    // and is stored as 5.
                    viewModel.galdeRioScaleValue.value =  if (s > 5f) 5f else if (s < 1f) 1f else s

                    val x = offsetX + pan.x
                    val y = offsetY + pan.y

                    // Limit the pan so the scaled content stays within its bounds
                    val maxX = ((width / 2) - (screenWidth / 2 / viewModel.galdeRioScaleValue.value)).dpToPx(context)
                    // Example: height 300 dp at scale 2 gives 150 - 75 = 75 dp of vertical travel.
                    // At scale 1 the limit is 0, so no vertical pan is possible.
                    val maxY = ((height / 2) - (height / 2 / viewModel.galdeRioScaleValue.value)).dpToPx(context)
                    // Each axis is clamped to the symmetric range -max..max around the centre.
                    if (x > maxX) offsetX = maxX else if (x < -maxX) offsetX = -maxX else offsetX = x
                    if (y > maxY) offsetY = maxY else if (y < -maxY) offsetY = -maxY else offsetY = y
                }
            },
        contentAlignment = Alignment.Center
    ) {
        trimBox(viewModel, image, canvasSize)
    }
}
