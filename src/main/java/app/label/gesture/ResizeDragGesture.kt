/*
 * Turns a drag on one anchor handle into step-by-step resizing of a label part, and finishes the
 * resize when the finger lifts. The view model's gestureAnchor and the shared draggedPartsId
 * decide which handle and which part may act, so a second handle touched during the drag is
 * ignored. Each step converts the pixel delta to millimetres at the view model's dpi and then to
 * dp, flips it for mirroring, and passes it to resizeAction. On drag end, the owning part and
 * anchor release both claims, then call the image setters, resizeEnd, stretchLabelLength and
 * changeProperty in that order.
 */
package app.label.gesture

import android.content.Context
import android.graphics.Matrix

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import app.text.pxToDp as mmToDp

import com.epson.labeleditorcore.common.util.MathUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

import kotlin.jvm.internal.Ref

import java.util.UUID

suspend fun PointerInputScope.ResizeDragGesture(
    parts: LabelParts,
    viewModel: LabelEditViewModel,
    draggedPartsId: Ref.ObjectRef<UUID?>,
    anchor: Anchor,
    context: Context
) {
    detectDragGestures(
        onDragEnd = {
            if (!parts.isLocked.value) {
                // The sizing flag is cleared before the ownership check, so it drops even when
                // this handle never owned the gesture.
                viewModel.isPartsSizeChanging.value = false
                // Only the handle holding both claims finishes the resize; if a slider is changing
                // at release, draggedPartsId and gestureAnchor stay set.
                if (draggedPartsId.element == parts.id && viewModel.gestureAnchor == anchor && !viewModel.isSliderChanging.value) {
                    draggedPartsId.element = null
                    viewModel.gestureAnchor = null
                    (parts as? BarcodeLabelParts)?.setBarcodeImage()
                    (parts as? ImageLabelParts)?.setThresholdImage()
                    parts.resizeEnd(anchor)
                    viewModel.stretchLabelLength()
                    viewModel.changeProperty()
                }
            }
        },
        onDrag = { _, dragAmount ->
            if (!parts.isLocked.value) {
                viewModel.isPartsSizeChanging.value = true
                // The first handle to move takes gestureAnchor; any other anchor returns from each
                // drag event without resizing until the owner's drag end clears it.
                if (viewModel.gestureAnchor == null) {
                    viewModel.gestureAnchor = anchor
                } else if (viewModel.gestureAnchor != anchor) {
                    return@detectDragGestures
                }
                // Resizing goes ahead only when claimOwner returns true for this part and no
                // slider is changing.
                if (claimOwner(draggedPartsId, parts.id) && !viewModel.isSliderChanging.value) {
                    val matrix = Matrix()
                    // A mirrored axis gets scale -1, so for a horizontally mirrored part a drag
                    // delta of (10, 5) becomes (-10, 5), and the anchor is mirrored to match.
                    matrix.preScale(
                        if (parts.isMirrorHorizontal.value) -1f else 1f,
                        if (parts.isMirrorVertical.value) -1f else 1f
                    )
                    parts.resizeAction(
                        MathUtil.transformVector(
                            Offset(
                                UnitUtil.pixelToMM(dragAmount.x, viewModel.dpi.value).toFloat().mmToDp(context),
                                UnitUtil.pixelToMM(dragAmount.y, viewModel.dpi.value).toFloat().mmToDp(context)
                            ),
                            matrix
                        ),
                        anchor.mirror(parts.isMirrorHorizontal.value, parts.isMirrorVertical.value)
                    )
                    (parts as? BarcodeLabelParts)?.barcodeImage?.value = null
                    (parts as? ImageLabelParts)?.image?.value = null
                }
            }
        }
    )
}
