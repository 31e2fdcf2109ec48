/*
 * Guide shown with the rulers while guide lines are on: the outline of the tape's printable area
 * (printableGlobalRect, in pixels).
 */
package guide

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import app.theme.RulerColor
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

@Composable
fun UriNameUtilOverlay(viewModel: LabelEditViewModel) {
    val area = viewModel.printableGlobalRect.stateValue
    if (area == Rect.zero) return
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawRect(RulerColor, Offset(area.left, area.top), Size(area.width, area.height), style = Stroke(width = 1f))
    }
}
