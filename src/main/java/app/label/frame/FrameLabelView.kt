/*
 * Draws a frame part on the edit canvas over its millimetre frame at the view model's dpi. The left
 * and right images are scaled to the frame's height and put at the two ends; the centre image fills
 * the space between them, stretched in expandMode and repeated at its scaled width in repeatMode.
 */
package app.label.frame

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.usecase.FrameImageData
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts

object FrameLabelView {
    @Composable
    fun draw(viewModel: LabelEditViewModel, parts: FrameLabelParts) {
        val dpi = viewModel.dpi.stateValue
        val width = UnitUtil.MMToPixel(parts.width.stateValue.toDouble(), dpi).toFloat()
        val height = UnitUtil.MMToPixel(parts.height.stateValue.toDouble(), dpi).toFloat()
        val left = parts.imageLeft.stateValue
        val right = parts.imageRight.stateValue
        val center = parts.imageCenter.stateValue
        val drawMode = parts.drawMode.stateValue
        Canvas(modifier = Modifier.size(width.dp, height.dp)) {
            val h = size.height.toInt()
            // The width an image gets when scaled to the frame's height.
            fun scaledWidth(w: Int, ih: Int): Int = if (ih > 0) (w.toLong() * h / ih).toInt() else 0
            val leftWidth = left?.let { scaledWidth(it.width, it.height) } ?: 0
            val rightWidth = right?.let { scaledWidth(it.width, it.height) } ?: 0
            val centerEnd = size.width.toInt() - rightWidth
            center?.let { image ->
                val bitmap = image.asImageBitmap()
                if (drawMode == FrameImageData.DrawMode.repeatMode) {
                    val step = scaledWidth(image.width, image.height)
                    clipRect(leftWidth.toFloat(), 0f, centerEnd.toFloat(), size.height) {
                        var x = leftWidth
                        while (step > 0 && x < centerEnd) {
                            drawImage(bitmap, dstOffset = IntOffset(x, 0), dstSize = IntSize(step, h))
                            x += step
                        }
                    }
                } else if (centerEnd > leftWidth) {
                    drawImage(bitmap, dstOffset = IntOffset(leftWidth, 0), dstSize = IntSize(centerEnd - leftWidth, h))
                }
            }
            left?.let { drawImage(it.asImageBitmap(), dstSize = IntSize(leftWidth, h)) }
            right?.let { drawImage(it.asImageBitmap(), dstOffset = IntOffset(centerEnd, 0), dstSize = IntSize(rightWidth, h)) }
        }
    }
}
