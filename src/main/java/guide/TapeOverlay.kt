/*
 * Guide shown with the rulers while guide lines are on: the centre lines of the tape's printable
 * area (printableGlobalRect, in pixels), across the whole editing area.
 */
package guide

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import app.theme.RulerColor
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

@Composable
fun TapeOverlay(viewModel: LabelEditViewModel) {
    val area = viewModel.printableGlobalRect.stateValue
    if (area == Rect.zero) return
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawLine(RulerColor, Offset(0f, area.midY), Offset(size.width, area.midY))
        drawLine(RulerColor, Offset(area.midX, 0f), Offset(area.midX, size.height))
    }
}
