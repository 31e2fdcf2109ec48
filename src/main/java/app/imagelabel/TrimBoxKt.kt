/*
 * Sizes a box to the bitmap scaled into 90% of the canvas and draws the bitmap filling that box.
 * It then measures the box and hands the measured dp size both to the view model, through
 * SetTrimSizeEffect, and to the TrimScreen overlay, so both work in the same coordinates.
 */
package app.imagelabel

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import galderio.ui.TrimScreen
import app.theme.TrimImageBackground

@Composable
internal fun trimBox(viewModel: LabelEditViewModel, image: Bitmap, canvasSize: Size) {
    // The 10% margin leaves canvas visible around the image.
    val size = Size((canvasSize.width * 0.9).toFloat(), (canvasSize.height * 0.9).toFloat())
    // Fit the bitmap's longer side into 90% of the canvas
    val ratio = if (image.width >= image.height)
        // Example: a 400x300 canvas gives a 360x270 area. A 1200x600 image gets ratio 0.3 and
        // becomes 360x180, while a 600x1200 image gets 0.225 and becomes 135x270.
        size.width.toDouble() / image.width
    else
        size.height.toDouble() / image.height
    val bitmapSize = Size((image.width * ratio).toFloat(), (image.height * ratio).toFloat())
    Box(
        modifier = Modifier.size(bitmapSize.width.dp, bitmapSize.height.dp).background(TrimImageBackground),
        contentAlignment = Alignment.Center
    ) {
        Image(
            bitmap = image.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.matchParentSize()
        )
        BoxWithConstraints(
            modifier = Modifier.matchParentSize(),
            propagateMinConstraints = false
        ) {
            // Constraints arrive in pixels and are converted back to dp numbers to match the
            // dp-based Size used elsewhere.
            val width = with(LocalDensity.current) {
                constraints.maxWidth.toDp().value
            }
            val height = with(LocalDensity.current) {
                constraints.maxHeight.toDp().value
            }
            // Keyed on Unit, so the size is published once when this enters composition and is not
            // re-sent if the constraints later change.
            DisposableEffect(Unit, SetTrimSizeEffect(viewModel, width, height))
            // The overlay gets the same measured size that was just published.
            TrimScreen(viewModel, width, height)
        }
    }
}
