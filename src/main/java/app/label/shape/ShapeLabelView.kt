/*
 * Draws a shape part on the edit canvas over its millimetre frame at the view model's dpi: a
 * rectangle, ellipse or circle filled with the fill type's colour and outlined on the frame edge,
 * or a line across the middle of the frame. The line width and style come from the part.
 */
package app.label.shape

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts.ShapeType

object ShapeLabelView {
    @Composable
    fun draw(viewModel: LabelEditViewModel, parts: ShapeLabelParts) {
        val dpi = viewModel.dpi.stateValue
        val widthMM = parts.width.stateValue
        val width = UnitUtil.MMToPixel(widthMM.toDouble(), dpi).toFloat()
        val height = UnitUtil.MMToPixel(parts.height.stateValue.toDouble(), dpi).toFloat()
        val shape = parts.shape.stateValue
        val lineType = parts.lineType.stateValue
        val lineWidthMM = parts.lineWidth.stateValue
        val fillColor = parts.fillType.stateValue.color
        Canvas(modifier = Modifier.size(width.dp, height.dp)) {
            // The line width is scaled by the same factor as the frame's width.
            val lineWidth = if (widthMM > 0f) lineWidthMM / widthMM * size.width else 0f
            val stroke = lineType.style(lineWidth)
            when (shape) {
                ShapeType.Line -> drawLine(
                    Color.Black, Offset(0f, size.height / 2), Offset(size.width, size.height / 2),
                    strokeWidth = lineWidth, cap = stroke.cap, pathEffect = stroke.pathEffect
                )
                ShapeType.Rectangle -> {
                    drawRect(fillColor)
                    drawRect(Color.Black, style = stroke)
                }
                ShapeType.Ellipse, ShapeType.Circle -> {
                    drawOval(fillColor)
                    drawOval(Color.Black, style = stroke)
                }
                ShapeType.NullShape -> {}
            }
        }
    }
}
