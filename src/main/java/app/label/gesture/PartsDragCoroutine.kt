/*
 * Lets a label part be moved by dragging, and moves every focused part together when the pointer
 * is on the part recorded in draggedId. Drag start marks the view model as dragging and focuses
 * the part. Each drag step turns the pan into a position delta through the part's mirror and
 * rotation, clamps it to the focused parts' limits and adds it to all of them. Drag end applies an
 * alignment offset only for the dragged part, then clears draggedId and refreshes the label. Every
 * phase is skipped while a slider is changing or while the part is locked.
 */
package app.label.gesture

import android.content.Context
import android.graphics.Matrix
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import app.text.pxToDp as toPositionUnit
import com.epson.labeleditorcore.common.util.MathUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.AdsorptionHorizontalPattern
import com.epson.labeleditorcore.viewmodel.AdsorptionVerticalPattern
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import kotlin.jvm.internal.Ref
import java.util.UUID

/**
 * Shared pointer-input coroutine for drag-to-move (single-part and multi-part).
 */
suspend fun PointerInputScope.PartsDragCoroutine(
    viewModel: LabelEditViewModel,
    parts: LabelParts,
    draggedId: Ref.ObjectRef<UUID?>,
    context: Context
) {
    detectDragGestures(
        {
            // A locked part, or a slider still being changed, stops the drag from starting, so
            // isPartsDragging is not raised for it.
            if (!viewModel.isSliderChanging.value && !parts.isLocked.value!!) {
                viewModel.isPartsDragging.value = true
                viewModel.addFocus(parts)
            }
        },
        {
            if (!viewModel.isSliderChanging.value && !parts.isLocked.value!!) {
                // Only the part recorded in draggedId finishes the move; any other part on the
                // same gesture only resets isPartsDragging below.
                if (draggedId.element == parts.id) {
                    if (!parts.isLocked.value!! && !viewModel.isMultiFocusMode.value!!) {
                        val s = viewModel.scaleValue.value!!

                        val renderRect = viewModel.editableGlobalRect.value!!
                        val globalRect = viewModel.labelPartsRect.value!!
                        // The snap offset is the gap between the matching anchors of
                        // editableGlobalRect and labelPartsRect, divided by the scale. For
                        // example, Left with renderRect.topLeft.x 120, globalRect.topLeft.x 100
                        // and scale 2 gives 60 - 50 = 10 px. Patterns without a branch give no
                        // horizontal offset.
                        val tempX = when (viewModel.adsorptionHorizontalPattern) {
                            AdsorptionHorizontalPattern.Left -> {
                                renderRect.topLeft.x / s - globalRect.topLeft.x / s
                            }

                            AdsorptionHorizontalPattern.Center -> {
                                renderRect.topCenter.x / s - globalRect.topCenter.x / s
                            }

                            AdsorptionHorizontalPattern.Right -> {
                                renderRect.topRight.x / s - globalRect.topRight.x / s
                            }

                            else -> 0f
                        }
                        // Chosen the same way as tempX, but from the top, centre or bottom anchors
                        // on the left edge.
                        val tempY = when (viewModel.adsorptionVerticalPattern) {
                            AdsorptionVerticalPattern.Top -> {
                                renderRect.topLeft.y / s - globalRect.topLeft.y / s
                            }

                            AdsorptionVerticalPattern.Center -> {
                                renderRect.centerLeft.y / s - globalRect.centerLeft.y / s
                            }

                            AdsorptionVerticalPattern.Bottom -> {
                                renderRect.bottomLeft.y / s - globalRect.bottomLeft.y / s
                            }

                            else -> 0f
                        }

                        // Both offsets go through pixelToMM at the view model's dpi and then
                        // toPositionUnit before they are added to the part's current x and y.
                        parts.x.value =
                            parts.x.value!!.toFloat() +
                                    UnitUtil.pixelToMM(tempX, viewModel.dpi.value!!).toFloat()
                                        .toPositionUnit(context)
                        parts.y.value =
                            parts.y.value!!.toFloat() +
                                    UnitUtil.pixelToMM(tempY, viewModel.dpi.value!!).toFloat()
                                        .toPositionUnit(context)
                    }
                    // Reset before stretchLabelLength and changeProperty, so a later gesture has
                    // to record a new dragged part before it can finish a move.
                    draggedId.element = null
                    viewModel.isShowGuideLine.value = false
                    viewModel.stretchLabelLength()
                    viewModel.changeProperty()
                }
                viewModel.isPartsDragging.value = false
            }
        },
        {
            if (!viewModel.isSliderChanging.value && !parts.isLocked.value!!) {
                // A cancelled gesture keeps the moves already made, without the snap offset.
                if (draggedId.element == parts.id) {
                    draggedId.element = null
                    viewModel.isShowGuideLine.value = false
                    viewModel.stretchLabelLength()
                    viewModel.changeProperty()
                }
                viewModel.isPartsDragging.value = false
            }
        }
    ) { _, gesturePan ->
        if (!viewModel.isSliderChanging.value && !parts.isLocked.value!!) {
            val matrix = Matrix()
            // Mirroring is applied first, and the rotation angle is negated once for each mirrored
            // axis, so mirroring both axes keeps the original sign.
            matrix.preScale(if (parts.isMirrorHorizontal.value!!) -1f else 1f, if (parts.isMirrorVertical.value!!) -1f else 1f)
            matrix.postRotate(
                parts.rotation.value!! *
                        (if (parts.isMirrorHorizontal.value!!) -1f else 1f) *
                        (if (parts.isMirrorVertical.value!!) -1f else 1f)
            )
            val vector = MathUtil.transformVector(gesturePan, matrix)
            if (claimOwner(draggedId, parts.id)) {
                if (!viewModel.isActiveDatePicker.value!!) {
                    val focusParts = viewModel.focusParts
                    if (focusParts != null) {
                        // One locked part among the focused ones freezes the whole group.
                        val lockedIds = focusParts.filter { it.isLocked.value!! }
                        if (lockedIds.isEmpty()) {
                            if (!viewModel.isMultiFocusMode.value!!) {
                                viewModel.isShowGuideLine.value = true
                            }
                            val x =
                                UnitUtil.pixelToMM(vector.x, viewModel.dpi.value!!).toFloat()
                                    .toPositionUnit(context)
                            val y =
                                UnitUtil.pixelToMM(vector.y, viewModel.dpi.value!!).toFloat()
                                    .toPositionUnit(context)
                            // These stay null unless some focused part would pass a limit. In that
                            // case they hold the move that puts that part exactly on the limit,
                            // and a later part that also passes overwrites an earlier one. For
                            // example, x = 5 with a part at 98 and rightLimit 100 gives tempX 103,
                            // so exceedX = 2.
                            var exceedX: Float? = null
                            var exceedY: Float? = null
                            focusParts.map {
                                val left = it.leftLimit
                                val right = it.rightLimit
                                val top = it.topLimit
                                val bottom = it.bottomLimit
                                val tempX = it.x.value!! + x
                                val tempY = it.y.value!! + y
                                if (tempX < left) {
                                    exceedX = left - it.x.value!!
                                } else if (tempX > right) {
                                    exceedX = right - it.x.value!!
                                }
                                if (tempY < top) {
                                    exceedY = top - it.y.value!!
                                } else if (tempY > bottom) {
                                    exceedY = bottom - it.y.value!!
                                }
                            }
                            // Every focused part gets the same delta, clamped when a limit was
                            // hit, so the group keeps its relative layout.
                            focusParts.map {
                                it.x.value = it.x.value!! + (exceedX ?: x)
                                val s = it.y
                                val v = it.y.value!!
                                s.value = v + (exceedY ?: y)
                            }
                        }
                    }
                }
            }
        }
    }
}
