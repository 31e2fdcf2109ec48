/*
 * Vertical snap guide, composed while a part is dragged (isShowGuideLine): when the dragged part's
 * top edge, centre or bottom edge (labelPartsRect) comes near the same anchor of the editable area
 * (editableGlobalRect, both in root pixels), it draws a horizontal guide line there and records the
 * anchor in adsorptionVerticalPattern, which the drag end snaps the part to.
 */
package guide

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import app.text.dpToPx
import app.theme.FocusPartsColor
import com.epson.labeleditorcore.viewmodel.AdsorptionVerticalPattern
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlin.math.abs

@Composable
fun UriNameUtilOverlay(viewModel: LabelEditViewModel) {
    val area = viewModel.editableGlobalRect.stateValue
    val parts = viewModel.labelPartsRect.stateValue
    val distance = dpToPx(GUIDE_DISTANCE_DP, LocalContext.current)
    val pattern = when {
        abs(parts.minY - area.minY) < distance -> AdsorptionVerticalPattern.Top
        abs(parts.midY - area.midY) < distance -> AdsorptionVerticalPattern.Center
        abs(parts.maxY - area.maxY) < distance -> AdsorptionVerticalPattern.Bottom
        else -> AdsorptionVerticalPattern.None
    }
    SideEffect { viewModel.adsorptionVerticalPattern = pattern }
    DisposableEffect(viewModel) { onDispose { viewModel.adsorptionVerticalPattern = AdsorptionVerticalPattern.None } }

    val y = when (pattern) {
        AdsorptionVerticalPattern.Top -> area.minY
        AdsorptionVerticalPattern.Center -> area.midY
        AdsorptionVerticalPattern.Bottom -> area.maxY
        AdsorptionVerticalPattern.None -> return
    }
    var origin by remember { mutableStateOf(Offset.Zero) }
    Canvas(modifier = Modifier.fillMaxSize().onGloballyPositioned { origin = it.positionInRoot() }) {
        drawLine(FocusPartsColor, Offset(area.minX - origin.x, y - origin.y), Offset(area.maxX - origin.x, y - origin.y), strokeWidth = 2f)
    }
}
