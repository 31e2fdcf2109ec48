/*
 * Shows the print preview image on a large background that can be pinched to zoom and dragged to
 * pan. The zoom level lives in the view model's canvasScale, while the pan offset is kept in local
 * state. Each gesture updates both values and clamps them. The box applies the scale first and
 * then the pan as a translation. When the canvas enters composition, the scale is reset to the fit
 * value.
 */
package printpreview

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import app.text.dpToPx
import app.theme.PreviewBackgroundColor

/** The screen measures the canvas in dp; the preview works with those dp numbers as a Size. */
@Composable
fun PrintPreviewCanvas(viewModel: PrintPreviewViewModel, canvasSize: DpSize) =
    PrintPreviewCanvas(viewModel, Size(canvasSize.width.value, canvasSize.height.value))

@Composable
fun PrintPreviewCanvas(
    viewModel: PrintPreviewViewModel,
    canvasSize: Size
) {
    val context = LocalContext.current
    // The width and height are in dp and are multiplied below, so the box reaches 20 screens
    // across and 12 screens down.
    val screenWidth = ScreenUtil.getScreenWidthDp(context)
    val screenHeight = ScreenUtil.getScreenHeightDp(context)

    // Canvas size, many screens wide and high
    val maxScrollX = screenWidth * 20
    val maxScrollY = screenHeight * 12

    // Pan offset, applied as a translation of the canvas
    val scrollOffsetX = remember { mutableStateOf(0f) }
    val scrollOffsetY = remember { mutableStateOf(0f) }

    // Centroid of the last gesture
    val drawCenter = remember{ mutableStateOf(Offset.Zero) }

    // Initial scale to fit canvas
    val scaleInit =
        canvasSize.width / Math.max(
            viewModel.previewImageSize.value.width,
            canvasSize.width
        ) * 0.9f

    // Gesture handler for zoom and pan
    val onGesture: (Offset, Offset, Float, Float) -> Unit = { centroid, pan, zoom, _ ->
        val zoomNew = viewModel.canvasScale.value * zoom

        drawCenter.value = centroid
        viewModel.canvasScale.value = when {
            // Zoom is relative to the last gesture event, so it multiplies the current scale,
            // which is then capped at 6.
            zoomNew > 6f -> 6f
            // The floor is scaleInit, which is the canvas width divided by the larger of the image
            // width and canvas width, times 0.9. An image narrower than the canvas gives 0.9; an
            // image twice as wide gives 0.45.
            zoomNew < scaleInit -> scaleInit
            else -> zoomNew
        }
        // Pan, kept within half the image size on each side
        val imageWidth = viewModel.previewImageSize.value.width
        val imageHeight = viewModel.previewImageSize.value.height
        val scrollXNew = scrollOffsetX.value + pan.x
        val scrollYNew = scrollOffsetY.value + pan.y
        val maxX = dpToPx(imageWidth / 2, context)
        val maxY = dpToPx(imageHeight / 2, context)
        scrollOffsetX.value = when {
            // Pan deltas add up and stop at plus or minus half the image width in px. For a 200
            // wide image the limit is dpToPx(100).
            scrollXNew > maxX -> maxX
            scrollXNew < -maxX -> -maxX
            else -> scrollXNew
        }
        scrollOffsetY.value = when {
            scrollYNew > maxY -> maxY
            scrollYNew < -maxY -> -maxY
            else -> scrollYNew
        }
    }

    val currentOnGesture = rememberUpdatedState(onGesture)

    // The translation is applied after the scale, in px. pointerInput keyed on Unit keeps one
    // gesture detector for as long as the box stays composed.
    Box(
        modifier = Modifier
            .then(
                Modifier.requiredSize(maxScrollX.dp, maxScrollY.dp)
                    .scale(viewModel.canvasScale.stateValue)
                    .graphicsLayer(
                        translationX = scrollOffsetX.value,
                        translationY = scrollOffsetY.value
                    )
            )
            .background(PreviewBackgroundColor)
            .pointerInput(Unit) {
                detectTransformGestures(false) { centroid, pan, zoom, rotation ->
                    currentOnGesture.value(centroid, pan, zoom, rotation)
                }
            },
        contentAlignment = Alignment.Center
    ){
        // The image is centred inside the oversized box, so it sits at the middle of the canvas.
        PreviewImageContent(viewModel = viewModel)
    }

    // Initialize canvas scale
    DisposableEffect(Unit) {
        // This overwrites any scale left in the view model, so the canvas starts at the fit scale
        // each time it enters composition. onDispose does nothing.
        viewModel.canvasScale.value = scaleInit
        onDispose { }
    }
}
