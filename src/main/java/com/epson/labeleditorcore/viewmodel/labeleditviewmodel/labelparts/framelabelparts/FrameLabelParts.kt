/*
 * Holds a frame built from left, right and centre images, with a draw mode, a name and a
 * confirmation flag that observers can watch. setFrameData loads the images; with automatic tape
 * length it also shifts the other parts, widens the frame and stretches the label by the change in
 * end-image widths. The first endEdit only confirms the frame. Resizing saves the starting
 * geometry once per gesture, then moves edges by anchor.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.common.util.FileUtil
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.usecase.FrameImageData
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import java.io.File

class FrameLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    imageLeft: Bitmap?,
    imageRight: Bitmap?,
    imageCenter: Bitmap?,
    drawMode: FrameImageData.DrawMode?,
    imageName: String?,
    isConfirm: Boolean,
    viewModel: LabelEditViewModel,
): LabelParts(
    x = x,
    y = y,
    width = width,
    height = height,
    focus = isFocus,
    rotation = rotation,
    isMirrorHorizontal = isMirrorHorizontal,
    isMirrorVertical = isMirrorVertical,
    isLocked = isLocked,
    viewModel = viewModel,
) {

    /**
     * Copies the current values into a new frame bound to the given view model; oldLeftWidth and
     * oldRightWidth restart at zero and defaultWidth takes the current width.
     */
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return FrameLabelParts(
            x = x.value,
            y = y.value,
            width = width.value,
            height = height.value,
            isFocus = isFocus.value,
            isMirrorHorizontal = isMirrorHorizontal.value,
            isMirrorVertical = isMirrorVertical.value,
            rotation = rotation.value,
            isLocked = isLocked.value,
            imageLeft = imageLeft.value,
            imageRight = imageRight.value,
            imageCenter = imageCenter.value,
            drawMode = drawMode.value,
            imageName = imageName.value,
            isConfirm = isConfirm.value,
            viewModel = viewModel,
        )
    }

    /**
     * A frame counts as empty while no left image is set, whatever the right and centre images
     * hold.
     */
    override fun isEmpty(): Boolean {
        return imageLeft.value == null
    }

    fun setFrameData(frameImageData: FrameImageData) {
        // The name is the left file's name with every "left" removed, so "star_left.png" becomes
        // "star_.png".
        val imageName = File(frameImageData.nameLeft).name.replace("left", "")
        this.imageName.value = imageName
        this.imageLeft.value = FileUtil.readFromImageFile(frameImageData.nameLeft, Extension.png, viewModel.context)
        this.imageRight.value = FileUtil.readFromImageFile(frameImageData.nameRight, Extension.png, viewModel.context)
        this.imageCenter.value = FileUtil.readFromImageFile(frameImageData.nameCenter, Extension.png, viewModel.context)
        this.drawMode.value = frameImageData.mode

        if (((ApplicationData.tapeLabel.labelEntity.autoLength))) {
            // （センタ部分を除いて）外枠が変更使用とした場合、既存のオブジェクトの座標調整をする
            val imageLeft = this.imageLeft.value
            val leftWidth =
                if (imageLeft == null) {
                    0.0f
                } else {
                    // An end image's width in millimetres is its pixel width scaled to the frame
                    // height: a 100 by 200 pixel image in a 10 mm high frame gives a ratio of 20
                    // and a width of 5 mm.
                    val ratio = imageLeft.height / height.value
                    val leftWidth = imageLeft.width / ratio

                    // 既存のオブジェクトの座標調整をする
                    viewModel.labelPartsArray.value.forEach { labelParts ->
                        if (!labelParts.isFocus.value) {
                            // 外枠以外のオブジェクトなら
                            labelParts.x.value =
                                labelParts.x.value + (leftWidth - this.oldLeftWidth)
                        }
                    }
                    leftWidth
                }
            val imageRight = this.imageRight.value
            val rightWidth = if (imageRight == null) {
                0.0f
            } else {
                val ratio = imageRight.height / height.value
                imageRight.width / ratio
            }

            // With a single part in the array, end widths totalling at most defaultWidth leave the
            // frame and the recorded widths unchanged; otherwise a 60 mm frame with old widths 0
            // and new widths 5 and 5 grows to 70 mm.
            if (viewModel.labelPartsArray.value.size == 1) {
                // 外枠が1枚のみ追加された場合（一番最初に枠が追加された場合）、追加された外枠のサイズがデフォルト枠と同じ長さ以下の場合、ラベルを伸ばさない
                if ((leftWidth + rightWidth) <= defaultWidth) {
                    // ここでは何もしない
                } else {
                    this.width.value = this.width.value + (leftWidth + rightWidth - this.oldLeftWidth - this.oldRightWidth)
                    this.oldLeftWidth = leftWidth
                    this.oldRightWidth = rightWidth
                    viewModel.stretchLabelLength()
                }
            } else {
                this.width.value = this.width.value + (leftWidth + rightWidth - this.oldLeftWidth - this.oldRightWidth)
                this.oldLeftWidth = leftWidth
                this.oldRightWidth = rightWidth
                viewModel.stretchLabelLength()
            }
        } else {
            // 何もしない
        }
    }

    val imageLeft = OptionalPublished(imageLeft)
    val imageRight = OptionalPublished(imageRight)
    val imageCenter = OptionalPublished(imageCenter)
    val drawMode = OptionalPublished(drawMode)
    val imageName = OptionalPublished(imageName)
    val isConfirm = Published(isConfirm)

    /**
     * These are the left and right end widths last applied, in millimetres, so the next
     * setFrameData adds only the difference.
     */
    var oldLeftWidth = 0f
    var oldRightWidth = 0f
    /**
     * This is the width given at construction, used as the stretch threshold when the frame is the
     * only part.
     */
    var defaultWidth = width

    override fun endEdit(needRemoveFocus: Boolean) {
        // An unconfirmed frame becomes confirmed and reports a property change, and this call then
        // stops without ending the edit.
        if (!isConfirm.value) {
            isConfirm.value = true
            viewModel.changeProperty()
            return
        }
        labelPartsEndEdit(needRemoveFocus)
    }

    override fun resizeAction(value: Offset, anchor: Anchor) {
        // The geometry before the gesture is saved only on its first step; isResize stays true for
        // the rest of the gesture.
        if (!isResize.value) {
            oldX.value = x.value
            oldY.value = y.value
            oldWidth.value = width.value
            oldHeight.value = height.value
            isResize.value = true
        }
        val diffX = value.x
        val diffY = value.y

        val oldWidth = width.value
        val oldHeight = height.value

        // Leading and top edges receive the raw drag delta, while trailing and bottom edges
        // receive the resulting size; other anchors change nothing here but still update the pivot
        // with the size from before this step.
        when (anchor) {
            Anchor.BottomLeading -> {
                leadingAnchorHorizontal(diffX, maxWidth = 1000f)
                bottomAnchorVertical(height.value + diffY)
            }
            Anchor.BottomTrailing -> {
                trailingAnchorHorizontal(width.value + diffX, maxWidth = 1000f)
                bottomAnchorVertical(height.value + diffY)
            }
            Anchor.TopLeading -> {
                leadingAnchorHorizontal(diffX, maxWidth = 1000f)
                topAnchorVertical(diffY)
            }
            Anchor.TopTrailing -> {
                trailingAnchorHorizontal(width.value + diffX, maxWidth = 1000f)
                topAnchorVertical(diffY)
            }
            else -> {
            }
        }
        updatePivot(anchor, oldWidth, oldHeight)
    }
}
