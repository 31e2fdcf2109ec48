/*
 * Moves focused parts while a table is dragged. Each move event is first turned into the table's
 * rotated and mirrored frame. The first table to move claims the shared drag-target holder, and
 * only that table moves anything. The move applies to every parts in viewModel.focusParts, only
 * when none of them is locked and the table is not in focus-cell mode. Limit checks can replace
 * the drag amount with one common offset.
 */
package app.tablelabel

import android.content.Context
import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import app.text.pxToDp
import com.epson.labeleditorcore.common.util.MathUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import java.util.UUID
import kotlin.jvm.internal.Ref

class DragMoveLambda(
    private val viewModel: LabelEditViewModel,
    private val tableLabelParts: TableLabelParts,
    private val ref: Ref.ObjectRef<UUID?>,
    private val context: Context
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        if (viewModel.isSliderChanging.value) {
            return
        }
        if (!tableLabelParts.isLocked.value) {
            // dragAmountを回転・反転に応じて補正する
            val compensateMatrix = Matrix().apply {
                // The matrix first flips the axes by the mirror flags, then rotates by the table
                // rotation with its sign inverted once per mirror: rotation 30 with one mirror
                // rotates by -30, and with both mirrors by 30 again.
                preScale(
                    if (tableLabelParts.isMirrorHorizontal.value) -1f else 1f,
                    if (tableLabelParts.isMirrorVertical.value) -1f else 1f
                )
                postRotate(
                    tableLabelParts.rotation.value.toFloat()
                            * (if (tableLabelParts.isMirrorHorizontal.value) -1f else 1f)
                            * (if (tableLabelParts.isMirrorVertical.value) -1f else 1f)
                )
            }
            // The pixel drag delta goes through MathUtil.transformVector with this matrix before
            // any other use.
            val convertedDragAmount = MathUtil.transformVector(dragAmount, compensateMatrix)
            // ドラッグ対象が未設定ならこのパーツを対象にする
            val id = tableLabelParts.id
            // An empty holder is claimed by this table. If the holder is already set, this table
            // moves only when the id matches, so a second table touched in the same gesture does
            // nothing.
            val isDragTarget = if (ref.element == null) {
                ref.element = id
                true
            } else {
                ref.element == id
            }
            if (isDragTarget) {
                if (!tableLabelParts.isFocusCell.value) {
                    viewModel.focusParts?.let {
                        val lockedParts = it.filter { item -> item.isLocked.value }
                        if (lockedParts.isEmpty()) {
                            if (!viewModel.isMultiFocusMode.value) {
                                viewModel.isShowGuideLine.value = true
                            }
                            val dpi = viewModel.dpi.value
                            // The delta is converted from pixels to millimetres at the view
                            // model's dpi and then passed through pxToDp, the same chain
                            // ResizeMoveLambda uses for anchors.
                            val dragAmountX = pxToDp(UnitUtil.pixelToMM(convertedDragAmount.x.toDouble(), dpi).toFloat(), context)
                            val dragAmountY = pxToDp(UnitUtil.pixelToMM(convertedDragAmount.y.toDouble(), dpi).toFloat(), context)
                            var outLeftDiff:Float? = null
                            var outTopDiff:Float? = null
                            // Each focused parts is tested against its own limits at the tentative
                            // position x + dragAmountX. Crossing a side stores a replacement
                            // offset computed from that parts' current position and the crossed
                            // limit. Later parts overwrite earlier ones, so the last crossing
                            // found wins on each axis.
                            it.forEach { parts ->
                                val leftLimit = parts.leftLimit
                                val rightLimit = parts.rightLimit
                                val topLimit = parts.topLimit
                                val bottomLimit = parts.bottomLimit
                                val tmpX = parts.x.value + dragAmountX
                                val tmpY = parts.y.value + dragAmountY
                                if(tmpX < leftLimit) {
                                    outLeftDiff = leftLimit - parts.x.value
                                } else if (tmpX > rightLimit) {
                                    outLeftDiff = rightLimit - parts.x.value
                                }
                                if(tmpY < topLimit) {
                                    outTopDiff = topLimit - parts.y.value
                                } else if (tmpY > bottomLimit) {
                                    outTopDiff = bottomLimit - parts.y.value
                                }
                            }
                            // All focused parts then move by the same amount per axis: the stored
                            // replacement if a limit was crossed, otherwise the converted drag
                            // amount, so their relative positions are unchanged.
                            it.forEach { parts ->
                                parts.x.value += outLeftDiff ?: dragAmountX
                                parts.y.value += outTopDiff ?: dragAmountY
                            }
                        }
                    }
                }
            }
        }
    }
}
