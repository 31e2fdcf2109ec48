/*
 * Holds the observable geometry and state of one element on a label, and the logic for resizing it
 * by dragging a corner and keeping its position inside a region around the tape. A drag calls
 * resizeAction repeatedly. The first call snapshots the pre-drag geometry into the old* fields and
 * sets isResize. Each call then changes size and position through the four per-edge methods, and
 * updatePivot shifts x/y to make up for rotation; resizeEnd clears isResize so the next drag takes
 * a fresh snapshot. The limit getters read the current label from ApplicationData, and
 * correctionPos clamps x/y to them.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts

import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.MathUtil
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import java.util.UUID
import kotlin.math.round

open class LabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    focus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    viewModel: LabelEditViewModel,
    ) {
    /**
     * A new random id is made on every construction, so a copy from duplicate never shares the
     * original's id.
     */
    val id = UUID.randomUUID()
    private val positionX: Published<Float> = Published(x)
    val y: Published<Float> = Published(y)
    val width: Published<Float> = Published(width)
    val height: Published<Float> = Published(height)
    /**
     * A focus change resets the view model's tabIndex to 0; setting the same value leaves it
     * alone.
     */
    open val isFocus: Published<Boolean> = Published(focus, { a, b -> if (a != b) this.viewModel.tabIndex = 0 })
    val rotation: Published<Float> = Published(rotation, didSet = { oldValue, newValue, self ->
        if (newValue != oldValue)
            self.value = round(oldValue)
    })
    val isMirrorHorizontal: Published<Boolean> = Published(isMirrorHorizontal)
    val isMirrorVertical: Published<Boolean> = Published(isMirrorVertical)
    val isLocked: Published<Boolean> = Published(isLocked)
    val isResize: Published<Boolean> = Published(false)
    /**
     * The old* values hold the geometry from the start of the current drag and are written only
     * when resizeAction runs with isResize false.
     */
    val oldX = Published(x)
    val oldY = Published(y)
    val oldWidth = Published(width)
    val oldHeight = Published(height)
    var isAddPartsFocus: Boolean = false
    val viewModel: LabelEditViewModel

    init {
        this.viewModel = viewModel
    }
    /**
     * x exposes the same Published object as positionX, so writes through x.value move the part.
     */
    val x: Published<Float>
        get() = positionX

    open val rotateRect: Rect
        get() {
            return Rect(Offset(x.value, y.value), Size(width.value, height.value)).rotateRect(
                rotation.value
            )
        }

    open fun doubleTapAction() {}
    open fun isEmpty(): Boolean = false

    open fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return LabelParts(
            x = positionX.value,
            y = y.value,
            width = width.value,
            height = height.value,
            focus = isFocus.value,
            rotation = rotation.value,
            isMirrorHorizontal = isMirrorHorizontal.value,
            isMirrorVertical = isMirrorVertical.value,
            isLocked = isLocked.value,
            viewModel
        )
    }

    /**
     * locationX is a drag delta from the left edge, and the right edge stays fixed: width 10, x 5,
     * locationX 3 gives width 7 and x 8. If the drag passes the minimum, the width stops at 1.8
     * and x moves only by the width lost.
     */
    open fun leadingAnchorHorizontal(locationX: Float, minWidth: Float = 1.8f, maxWidth: Float = 1000f) {
        val width = minOf(maxOf(this.width.value - locationX, minWidth), maxWidth)
        x.value += this.width.value - width
        this.width.value = width
    }

    /**
     * locationY is taken as the new absolute height, clamped to 1.8 to 100; y is untouched, so the
     * top edge stays put.
     */
    open fun bottomAnchorVertical(locationY: Float, minHeight: Float = 1.8f, maxHeight: Float = 100f) {
        height.value = minOf(maxOf(locationY, minHeight), maxHeight)
    }

    /**
     * This mirrors leadingAnchorHorizontal on the vertical axis with a 100 maximum: y moves by the
     * height lost, so the bottom edge stays fixed.
     */
    open fun topAnchorVertical(locationY: Float, minHeight: Float = 1.8f, maxHeight: Float = 100f) {
        val height = minOf(maxOf(this.height.value - locationY, minHeight), maxHeight)
        y.value += this.height.value - height
        this.height.value = height
    }

    open fun trailingAnchorHorizontal(locationX: Float, minWidth: Float = 1.8f, maxWidth: Float = 1000f) {
        this.width.value = minOf(maxOf(locationX, minWidth), maxWidth)
    }

    /**
     * All four limits are read before any clamping. Because max is applied after min, left and top
     * win when a range is inverted.
     */
    fun correctionPos() {
        val left = leftLimit
        val right = rightLimit
        val top = topLimit
        val bottom = bottomLimit

        positionX.value = minOf(positionX.value, right)  // 有効範囲 >= this.x.value
        positionX.value = maxOf(positionX.value, left)   // 有効範囲 <= this.x.value
        y.value = minOf(y.value, bottom)  // 有効範囲 >= this.y.value
        y.value = maxOf(y.value, top)     // 有効範囲 <= this.y.value
    }

    open fun resizeAction(value: Offset, anchor: Anchor) {
        if (!isResize.value) {
            oldX.value = positionX.value
            oldY.value = y.value
            oldWidth.value = width.value
            oldHeight.value = height.value
            isResize.value = true
        }
        val locationX = value.x
        val locationY = value.y
        // These locals shadow the old* fields and hold the size before this step only, which
        // updatePivot needs to measure the change.
        val oldWidth = width.value
        val oldHeight = height.value
        when (anchor) {
            Anchor.TopLeading -> {
                leadingAnchorHorizontal(locationX)
                topAnchorVertical(locationY)
            }

            Anchor.TopTrailing -> {
                // Adding the current width turns the drag delta into an absolute width: width 20
                // and a +4 drag give 24.
                trailingAnchorHorizontal(width.value + locationX)
                topAnchorVertical(locationY)
            }

            Anchor.BottomLeading -> {
                leadingAnchorHorizontal(locationX)
                bottomAnchorVertical(height.value + locationY)
            }

            Anchor.BottomTrailing -> {
                trailingAnchorHorizontal(width.value + locationX)
                bottomAnchorVertical(height.value + locationY)
            }
        }

        updatePivot(anchor, oldWidth, oldHeight)
    }

    open fun resizeEnd(anchor: Anchor) {
        isResize.value = false
    }

    /**
     * The drag corner is mirrored to match the part's flipped axes. c0 is half the size change,
     * with its sign set by that corner: BottomTrailing with width 10→14 gives c0 (2, 0). c0 is
     * rotated by rotation.value degrees, and the difference from c0 is added to x/y, with the sign
     * flipped on each mirrored axis.
     */
    fun updatePivot(anchor: Anchor, oldWidth: Float, oldHeight: Float) {
        val focusAnchor = anchor.mirror(
            horizontal = isMirrorHorizontal.value,
            vertical = isMirrorVertical.value
        )
        val c0 = when (focusAnchor) {
            Anchor.TopLeading -> Offset((width.value - oldWidth) / -2.0f, (height.value - oldHeight) / -2.0f)
            Anchor.TopTrailing -> Offset((width.value - oldWidth) / 2.0f, (height.value - oldHeight) / -2.0f)
            Anchor.BottomLeading -> Offset((width.value - oldWidth) / -2.0f, (height.value - oldHeight) / 2.0f)
            Anchor.BottomTrailing -> Offset((width.value - oldWidth) / 2.0f, (height.value - oldHeight) / 2.0f)
        }
        val matrix = Matrix().apply {
            setRotate(rotation.value)
        }
        val rotated = MathUtil.transformVector(c0, matrix)
        x.value += (rotated.x - c0.x) * (if (isMirrorHorizontal.value) -1.0f else 1.0f)
        y.value += (rotated.y - c0.y) * (if (isMirrorVertical.value) -1.0f else 1.0f)
    }
    /**
     * dx is half the gap between the plain and rotated widths: width 10 and rotated width 14 give
     * dx -2 and a limit of -50 - 14 + 2 = -62.
     */
    val leftLimit: Float
        get() {
            val rotateWidth = rotateRect.width
            val dx = (this.width.value - rotateWidth) / 2
            return (-50f - rotateWidth - dx)
        }

    val rightLimit: Float
        get() {
            val rotateWidth = rotateRect.width
            val dx = (this.width.value - rotateWidth) / 2
            // With autoLength the right limit uses a fixed 1050; otherwise it follows the label's
            // tapeLength plus 50.
            return if (ApplicationData.tapeLabel.labelEntity.autoLength)
                (1050.0 - dx).toFloat()
            else
                (ApplicationData.tapeLabel.labelEntity.tapeLength + 50f - dx).toFloat()
        }

    val topLimit: Float
        get() {
            val rotateHeight = rotateRect.height
            val dy = (this.height.value - rotateHeight) / 2
            val tapeMargin = 500.0 - ApplicationData.tapeLabel.labelEntity.tapeWidth / 2 - 50f
            return (-tapeMargin - rotateHeight - dy).toFloat()
        }

    val bottomLimit: Float
        get() {
            val rotateHeight = rotateRect.height
            val dy = (this.height.value - rotateHeight) / 2
            return (ApplicationData.tapeLabel.labelEntity.tapeWidth / 2 + 500.0 - 50f - dy).toFloat()
        }
    /**
     * Subclasses that override endEdit can call labelPartsEndEdit to keep the base behaviour.
     */
    open fun endEdit(needRemoveFocus: Boolean) {
        labelPartsEndEdit(needRemoveFocus)
    }

    /**
     * The guide line is always hidden, and focus is removed only when the caller asks.
     */
    fun labelPartsEndEdit(needRemoveFocus: Boolean) {
        this.viewModel.isShowGuideLine.value = false
        if (needRemoveFocus) {
            this.viewModel.removeFocus(this)
        }
    }
}
