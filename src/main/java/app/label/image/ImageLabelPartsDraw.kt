/*
 * Draws an image part on the edit canvas: the part's processed image, stretched over the part's
 * millimetre frame at the view model's dpi. Nothing is drawn while the part has no image.
 */
package app.label.image

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

@Composable
fun ImageLabelPartsDraw(parts: ImageLabelParts) {
    val dpi = parts.viewModel.dpi.stateValue
    val width = UnitUtil.MMToPixel(parts.width.stateValue.toDouble(), dpi).toFloat()
    val height = UnitUtil.MMToPixel(parts.height.stateValue.toDouble(), dpi).toFloat()
    val image: Bitmap? = parts.image.stateValue
    Canvas(modifier = Modifier.size(width.dp, height.dp)) {
        image?.let {
            drawImage(it.asImageBitmap(), dstSize = IntSize(size.width.toInt(), size.height.toInt()))
        }
    }
}
