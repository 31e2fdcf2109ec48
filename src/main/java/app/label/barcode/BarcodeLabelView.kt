/*
 * Draws a 1D or 2D barcode part on the edit canvas: the part's barcodeImage, stretched over the
 * part's millimetre frame at the view model's dpi. Nothing is drawn while the part has no image.
 */
package app.label.barcode

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts

object Barcode1dLabelView {
    @Composable
    fun draw(parts: Barcode1dLabelParts) = drawBarcode(parts)
}

object Barcode2dLabelView {
    @Composable
    fun draw(parts: Barcode2dLabelParts) = drawBarcode(parts)
}

@Composable
private fun drawBarcode(parts: BarcodeLabelParts) {
    val dpi = parts.viewModel.dpi.stateValue
    val width = UnitUtil.MMToPixel(parts.width.stateValue.toDouble(), dpi).toFloat()
    val height = UnitUtil.MMToPixel(parts.height.stateValue.toDouble(), dpi).toFloat()
    val image: Bitmap? = parts.barcodeImage.stateValue
    Canvas(modifier = Modifier.size(width.dp, height.dp)) {
        image?.let {
            drawImage(it.asImageBitmap(), dstSize = IntSize(size.width.toInt(), size.height.toInt()))
        }
    }
}
