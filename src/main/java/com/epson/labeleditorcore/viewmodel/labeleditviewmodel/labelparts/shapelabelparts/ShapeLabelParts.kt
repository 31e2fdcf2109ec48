/*
 * Models an editable shape on the label as observable Published values layered on the LabelParts
 * frame, and keeps width and height consistent with the chosen shape kind. A shape change and a
 * resize through resizeAction both go into the anchor overrides, which keep circles square and
 * confine lines to one horizontal band; a shape change then asks the view model to stretch the
 * label. A new shape starts unconfirmed: the first endEdit only confirms it and reports a property
 * change, and a later endEdit ends the edit. The nested enums convert line and fill styles to and
 * from the entity LineMode and FillMode, and supply the Compose stroke and fill colour used for
 * drawing.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.entity.FillMode
import com.epson.labeleditorcore.entity.LineMode
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

import kotlin.math.max
import kotlin.math.round

/**
 * Represents a basic shape element within the label design.
 *
 * This class inherits from [LabelParts] and implements specific behaviors
 * for shapes such as rectangles, ellipses, circles and lines.
 *
 * Notes:
 * - Provides specialized handling for shape resizing and property updates.
 * - Supports various shape types and line/fill styles.
 * - Ensures shapes have a minimum size constraint.
 *
 * @property shape The type of shape (line, rectangle, ellipse, etc.).
 * @property lineType The line style (solid, dot).
 * @property lineWidth The thickness of the shape's outline.
 * @property fillType The fill style of the shape (clear, black, white).
 * @property isConfirm Indicates if the shape properties are confirmed.
 * @param viewModel The associated ViewModel instance.
 */
class ShapeLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    type: ShapeType?,
    lineType: LineType,
    lineWidth: Float,
    fillType: FillType,
    isConfirm: Boolean,
    viewModel: LabelEditViewModel,
) : LabelParts(
    x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked,
    viewModel
) {

    // Adapts the size to the new shape type and stretches the label afterwards.
    val shape: Published<ShapeType> = Published(type ?: ShapeType.NullShape, didSet = { type, old, _ ->
        when (type) {
            ShapeType.Line -> {
                // The line width is added only when coming from another kind, so selecting Line
                // again does not grow the width twice; the subtraction in the other branch undoes
                // it when the shape leaves Line.
                if(old != ShapeType.Line){
                    this.width.value += this.lineWidth.value
                }
                this.height.value = max(this.lineWidth.value, 5f)
            }
            else -> {
                if(old == ShapeType.Line){
                    this.width.value -= this.lineWidth.value
                }
                // Each side is kept at least 1.8, the same lower bound the circle anchors use.
                this.width.value = max(this.width.value, 1.8f)
                this.height.value = max(this.height.value, 1.8f)
                // A circle takes its height as its side, so a 20 by 8 rectangle becomes an 8 by 8
                // circle.
                if (type == ShapeType.Circle) {
                    this.width.value = this.height.value
                }
            }
        }
        viewModel.stretchLabelLength()
    })
    val lineType = Published(lineType)

    // Rounds a changed line width to one decimal place.
    val lineWidth = Published(lineWidth, didSet = { width, old, self ->
        if(old != width){
            // kotlin.math.round rounds halves to even, so 0.26 becomes 0.3 but 0.25 becomes 0.2
            // (2.5 rounds to 2); the change check skips rounding when the value written equals the
            // old one.
            val rounded = round(width * 10) / 10
            self.value = rounded
        }
    })
    val fillType = Published(fillType)
    /**
     * Starts false only for a newly added shape, and endEdit uses it to decide whether to confirm
     * or to finish editing.
     */
    val isConfirm = Published(isConfirm)

    /**
     * Copies every current value into a new part with its own Published holders, bound to the
     * given view model.
     */
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return ShapeLabelParts(
            x = this.x.value, y = this.y.value,
            width = this.width.value, height = this.height.value,
            isFocus = this.isFocus.value,
            rotation = this.rotation.value,
            isMirrorHorizontal = this.isMirrorHorizontal.value,
            isMirrorVertical = this.isMirrorVertical.value,
            isLocked = this.isLocked.value,
            type = this.shape.value,
            lineType = this.lineType.value,
            lineWidth = this.lineWidth.value,
            fillType = this.fillType.value,
            isConfirm = this.isConfirm.value,
            viewModel = viewModel
        )
    }

    override fun endEdit(needRemoveFocus: Boolean) {
        // The first call on an unconfirmed shape only marks it confirmed and notifies the view
        // model, then returns without ending the edit or removing focus; every later call goes to
        // the shared end-of-edit handling.
        if(!isConfirm.value) {
            isConfirm.value = true
            viewModel.changeProperty()
            return
        }
        super.labelPartsEndEdit(needRemoveFocus)
    }

    /**
     * A part whose kind is still NullShape, such as one added with no type, counts as empty.
     */
    override fun isEmpty(): Boolean = this.shape.value == ShapeType.NullShape

    /**
     * Adjusts the height constraints for vertical resizing from the top anchor.
     *
     * - For circles, maintains equal width and height.
     * - Uses default parent behavior for other shapes.
     */
    override fun topAnchorVertical(locationY: Float, minHeight: Float, maxHeight: Float) {
        // A circle ignores the drag position, takes its width as the new height and moves y by the
        // difference so the bottom edge stays fixed: y 10, height 12, width 8 gives y 14, height
        // 8, bottom still at 22.
        if (shape.value == ShapeType.Circle) {
            val edge = this.width.value
            this.y.value += (this.height.value - edge)
            this.height.value = edge
        } else {
            super.topAnchorVertical(locationY, minHeight, maxHeight)
        }
    }

    /**
     * Adjusts the height constraints for vertical resizing from the bottom anchor.
     *
     * - Circles enforce equal width and height.
     * - Other shapes use default behavior.
     */
    override fun bottomAnchorVertical(locationY: Float, minHeight: Float, maxHeight: Float) {
        if (shape.value == ShapeType.Circle) {
            // The top edge stays fixed here, so only the height is set to the width.
            val edge = this.width.value
            this.height.value = edge
        } else {
            super.bottomAnchorVertical(locationY, minHeight, maxHeight)
        }
    }

    /**
     * Adjusts the width constraints for horizontal resizing from the leading anchor.
     *
     * - For circles, limits the width to the range 1.8 to 100.
     */
    override fun leadingAnchorHorizontal(
        locationX: Float,
        minWidth: Float,
        maxWidth: Float
    ) {
        // Circles replace the caller's limits with 1.8 to 100, and the vertical anchors then copy
        // this width into the height.
        if (shape.value == ShapeType.Circle) {
            super.leadingAnchorHorizontal(locationX, 1.8f, 100f)
        } else {
            super.leadingAnchorHorizontal(locationX, minWidth, maxWidth)
        }
    }

    /**
     * Adjusts the width constraints for horizontal resizing from the trailing anchor.
     *
     * - For circles, limits the width to the range 1.8 to 100.
     */
    override fun trailingAnchorHorizontal(
        locationX: Float,
        minWidth: Float,
        maxWidth: Float
    ) {
        if (shape.value == ShapeType.Circle) {
            // Same circle limits as the leading anchor.
            super.trailingAnchorHorizontal(locationX, 1.8f, 100f)
        } else {
            super.trailingAnchorHorizontal(locationX, minWidth, maxWidth)
        }
    }

    override fun resizeAction(value: Offset, anchor: Anchor) {
        // The size before the first step of a drag is captured once, guarded by isResize, so later
        // steps of the same drag do not overwrite it.
        if (!isResize.value) {
            oldWidth.value = width.value
            oldHeight.value = height.value
            isResize.value = true
        }
        val deltaX = value.x
        val deltaY = value.y

        // Size before this step, passed to updatePivot after the anchors have changed it.
        val pivotWidth = width.value
        val pivotHeight = height.value

        // Lines only resize horizontally.
        when (anchor) {
            // Horizontal runs before vertical so that, for a circle, the vertical anchor copies
            // the width just set. Leading and top anchors take the raw delta, while trailing and
            // bottom ones take the target size, e.g. width 20 dragged by 3 passes 23.
            Anchor.TopLeading -> {
                this.leadingAnchorHorizontal(deltaX)
                if (shape.value != ShapeType.Line) {
                    this.topAnchorVertical(deltaY)
                }
            }

            Anchor.TopTrailing -> {
                this.trailingAnchorHorizontal(width.value + deltaX)
                if (shape.value != ShapeType.Line) {
                    this.topAnchorVertical(deltaY)
                }
            }

            Anchor.BottomTrailing -> {
                this.trailingAnchorHorizontal(width.value + deltaX)
                if (shape.value != ShapeType.Line) {
                    this.bottomAnchorVertical(height.value + deltaY)
                }
            }

            Anchor.BottomLeading -> {
                this.leadingAnchorHorizontal(deltaX)
                if (shape.value != ShapeType.Line) {
                    this.bottomAnchorVertical(height.value + deltaY)
                }
            }

            else -> {}
        }

        // Anchors not listed above change nothing but still reach updatePivot.
        updatePivot(anchor, pivotWidth, pivotHeight)
    }

    override val rotateRect: com.epson.labeleditorcore.common.util.Rect get() {
        val offset: Offset
        val size: Size
        when (shape.value) {
            // For a line the box is the stroke band, lineWidth high and centred vertically in the
            // frame, not the taller frame itself.
            ShapeType.Line -> {
                offset = Offset(
                    x.value,
                    y.value + (height.value - lineWidth.value) / 2f
                )
                size = Size(width.value, lineWidth.value)
            }

            else -> {
                // The box grows by half the line width on every side to cover the outline: x 10, y
                // 10, 20 by 10, line width 1 gives offset (9.5, 9.5) and size 21 by 11.
                offset = Offset(
                    x.value - lineWidth.value / 2f,
                    y.value - lineWidth.value / 2f
                )
                size = Size(
                    width.value + lineWidth.value,
                    height.value + lineWidth.value
                )
            }
        }
        // The padded box is then turned by the part's rotation.
        return com.epson.labeleditorcore.common.util.Rect(
            offset,
            size
        ).rotateRect(rotation.value)
    }

    enum class ShapeType() {
        Line,
        Rectangle,
        Ellipse,
        Circle,
        /**
         * NullShape marks a part with no kind chosen yet, and isEmpty reports it.
         */
        NullShape;
    }

    enum class LineType() {
        solid,
        dot;

        fun style(width: Float): Stroke {
            return when (this) {
                solid -> {
                    Stroke(width)
                }
                dot -> {
                    // Zero-length dashes with a gap of twice the width, drawn with round caps,
                    // show as dots of diameter width spaced 2 × width apart, so width 1 gives a
                    // dot every 2 units; the phase offsets the pattern start by half the width.
                    val pe = PathEffect.dashPathEffect(floatArrayOf(0f, width * 2), -(width / 2))
                    Stroke(width = width, cap = StrokeCap.Round, pathEffect = pe)
                }
            }
        }

        companion object {
            fun convert(mode: LineMode): LineType {
                return when (mode) {
                    LineMode.solid -> {
                        solid
                    }
                    // There is no dashed style here, so a dash mode loads as solid and lineMode
                    // writes it back as solid.
                    LineMode.dash ->{
                        solid
                    }
                    LineMode.dot -> {
                        dot
                    }
                }
            }
        }

        val lineMode: LineMode
            get() {
                return when (this) {
                    solid -> {
                        LineMode.solid
                    }
                    dot -> {
                        LineMode.dot
                    }
                }
            }
    }

    enum class FillType {
        clear,
        black,
        white;

        companion object {
            fun convert(mode: FillMode): FillType {
                return when (mode) {
                    FillMode.none -> {
                        clear
                    }
                    FillMode.white -> {
                        white
                    }
                    // The entity's solid fill maps to black.
                    FillMode.solid -> {
                        black
                    }
                }
            }
        }

        val fillMode: FillMode
            get() {
                return when (this) {
                    clear -> {
                        FillMode.none
                    }
                    black -> {
                        FillMode.solid
                    }
                    white -> {
                        FillMode.white
                    }
                }
            }

        /**
         * Colour used to fill the shape; clear gives a transparent fill.
         */
        val color: Color
            get() {
                return when (this) {
                    clear -> {
                        Color.Transparent
                    }
                    black -> {
                        Color.Black
                    }
                    white -> {
                        Color.White
                    }
                }
            }
    }
}
