/*
 * Horizontal snap guide, composed while a part is dragged (isShowGuideLine): when the dragged
 * part's left edge, centre or right edge (labelPartsRect) comes near the same anchor of the
 * editable area (editableGlobalRect, both in root pixels), it draws a vertical guide line there
 * and records the anchor in adsorptionHorizontalPattern, which the drag end snaps the part to.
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
import com.epson.labeleditorcore.viewmodel.AdsorptionHorizontalPattern
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlin.math.abs

@Composable
fun TapeOverlay(viewModel: LabelEditViewModel) {
    val area = viewModel.editableGlobalRect.stateValue
    val parts = viewModel.labelPartsRect.stateValue
    val distance = dpToPx(GUIDE_DISTANCE_DP, LocalContext.current)
    val pattern = when {
        abs(parts.minX - area.minX) < distance -> AdsorptionHorizontalPattern.Left
        abs(parts.midX - area.midX) < distance -> AdsorptionHorizontalPattern.Center
        abs(parts.maxX - area.maxX) < distance -> AdsorptionHorizontalPattern.Right
        else -> AdsorptionHorizontalPattern.None
    }
    SideEffect { viewModel.adsorptionHorizontalPattern = pattern }
    DisposableEffect(viewModel) { onDispose { viewModel.adsorptionHorizontalPattern = AdsorptionHorizontalPattern.None } }

    val x = when (pattern) {
        AdsorptionHorizontalPattern.Left -> area.minX
        AdsorptionHorizontalPattern.Center -> area.midX
        AdsorptionHorizontalPattern.Right -> area.maxX
        AdsorptionHorizontalPattern.None -> return
    }
    var origin by remember { mutableStateOf(Offset.Zero) }
    Canvas(modifier = Modifier.fillMaxSize().onGloballyPositioned { origin = it.positionInRoot() }) {
        drawLine(FocusPartsColor, Offset(x - origin.x, area.minY - origin.y), Offset(x - origin.x, area.maxY - origin.y), strokeWidth = 2f)
    }
}

/** How near (in dp) a part's anchor must come to the editable area's anchor to snap to it. */
internal const val GUIDE_DISTANCE_DP = 6f
