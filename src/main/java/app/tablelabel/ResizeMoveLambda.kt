/*
 * Resizes a table from one of its four corner handles on each drag move. The first move of a
 * gesture saves the table's position and size and sets isResize, which hides cells until
 * ResizeEndLambda clears it. Each move then shifts the binding anchor edges of the dragged corner,
 * corrects the position for mirroring, and finally updates the pivot and the table layout.
 */
package app.tablelabel

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import app.text.pxToDp
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts

class ResizeMoveLambda(
    private val viewModel: LabelEditViewModel,
    private val tableLabelParts: TableLabelParts,
    private val anchor:Anchor,
    private val context: Context
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // This is set on every move because no drag-start callback is registered for the handles.
        viewModel.isPartsSizeChanging.value = true
        // The old values are captured only once per gesture, because isResize stays true until the
        // resize ends.
        if(!tableLabelParts.isResize.value) {
            // リサイズ前の要素プロパティ値を保存
            tableLabelParts.oldX.value = tableLabelParts.x.value
            tableLabelParts.oldY.value = tableLabelParts.y.value
            tableLabelParts.oldWidth.value = tableLabelParts.width.value
            tableLabelParts.oldHeight.value = tableLabelParts.height.value

            tableLabelParts.isResize.value = true
        }

        // Width and height are read before the anchors change; the mirror correction and
        // updatePivot below use these earlier values.
        val width = tableLabelParts.width.value
        val height = tableLabelParts.height.value
        // Top corners move the top edge and bottom corners the bottom edge; leading corners move
        // the left edge and trailing corners the right edge.
        val bindingAnchor = when(anchor) {
            Anchor.TopLeading, Anchor.TopTrailing -> tableLabelParts.getBindingAnchor().getTop()
            Anchor.BottomLeading, Anchor.BottomTrailing -> tableLabelParts.getBindingAnchor().getBottom()
        }
        val bindingXAnchor = when(anchor) {
            Anchor.TopLeading, Anchor.BottomLeading -> tableLabelParts.getBindingAnchor().getLeft()
            Anchor.TopTrailing, Anchor.BottomTrailing -> tableLabelParts.getBindingAnchor().getRight()
        }
        val originalDragBindingX = bindingXAnchor.value
        val originalDragBindingY = bindingAnchor.value
        // The pixel delta becomes millimetres at the current dpi and then goes through pxToDp
        // before being added to the edge value.
        bindingXAnchor.value = originalDragBindingX + pxToDp(UnitUtil.pixelToMM(dragAmount.x.toDouble(), viewModel.dpi.value).toFloat(), context)
        bindingAnchor.value = originalDragBindingY + pxToDp(UnitUtil.pixelToMM(dragAmount.y.toDouble(), viewModel.dpi.value).toFloat(), context)

        // 反転時はサイズの変化分だけ位置を補正する
        when(anchor) {
            // Each difference is the captured size minus the size read now. Example: width 30
            // before and 32 now gives -2; with horizontal mirroring TopLeading subtracts it,
            // moving x by +2, while TopTrailing adds it, moving x by -2. Vertical mirroring works
            // the same way on y, subtracting for top corners and adding for bottom ones.
            Anchor.TopLeading -> {
                if (tableLabelParts.isMirrorHorizontal.value) {
                    tableLabelParts.x.value -= width - tableLabelParts.width.value
                }
                if (tableLabelParts.isMirrorVertical.value) {
                    tableLabelParts.y.value -= height - tableLabelParts.height.value
                }
            }
            Anchor.TopTrailing -> {
                if (tableLabelParts.isMirrorHorizontal.value) {
                    tableLabelParts.x.value += width - tableLabelParts.width.value
                }
                if (tableLabelParts.isMirrorVertical.value) {
                    tableLabelParts.y.value -= height - tableLabelParts.height.value
                }
            }
            Anchor.BottomLeading -> {
                if (tableLabelParts.isMirrorHorizontal.value) {
                    tableLabelParts.x.value -= width - tableLabelParts.width.value
                }
                if (tableLabelParts.isMirrorVertical.value) {
                    tableLabelParts.y.value += height - tableLabelParts.height.value
                }
            }
            Anchor.BottomTrailing -> {
                if (tableLabelParts.isMirrorHorizontal.value) {
                    tableLabelParts.x.value += width - tableLabelParts.width.value
                }
                if (tableLabelParts.isMirrorVertical.value) {
                    tableLabelParts.y.value += height - tableLabelParts.height.value
                }
            }
        }

        // The pivot is updated from the corner as it appears after both mirror flags are applied,
        // together with the pre-move width and height, and updateTable then recomputes the table
        // from the new values.
        val mirroredAnchor = anchor.mirror(
            tableLabelParts.isMirrorHorizontal.value, tableLabelParts.isMirrorVertical.value
        )
        tableLabelParts.updatePivot(mirroredAnchor, width, height)

        tableLabelParts.updateTable()
    }
}
