/*
 * Builds ShapeLabelParts from the stored shape entities, with one create overload per kind and one
 * more for a freshly added shape. Each entity overload copies position, size, rotation, lock and
 * mirror flags from blockInfo and converts the line and fill modes through the enums' convert
 * functions. Loaded parts start unfocused and already confirmed. The line overload turns the
 * stored block into a horizontal frame around the block's centre. The view-model-only overload
 * makes a focused, unconfirmed part with no kind chosen, which stays empty until a kind is set.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts

import com.epson.labeleditorcore.common.util.CGVector
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.VectorUtil
import com.epson.labeleditorcore.entity.EllipseObject
import com.epson.labeleditorcore.entity.LineObject
import com.epson.labeleditorcore.entity.NullShapeObject
import com.epson.labeleditorcore.entity.RectangleObject
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts.FillType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts.LineType

import kotlin.math.max

internal class ShapeLabelPartsFactory {

    /**
     * A null shape keeps its stored block and styles, but its kind is NullShape, so the part
     * reports itself empty.
     */
    fun create(nullShapeOption: NullShapeObject, viewModel: LabelEditViewModel): ShapeLabelParts {
        val vec = CGVector(
            dx = nullShapeOption.blockInfo.positionX.toFloat(),
            dy = nullShapeOption.blockInfo.positionY.toFloat()
        )
        val size = Size(
            width = nullShapeOption.blockInfo.width.toFloat(),
            height = nullShapeOption.blockInfo.height.toFloat()
        )
        val lineWidth = nullShapeOption.lineOption.width
        // flopped feeds horizontal mirroring and flipped feeds vertical mirroring, here and in
        // every overload below.
        val obj = ShapeLabelParts(
            x = vec.dx,
            y = vec.dy,
            width = size.width,
            height = size.height,
            isFocus = false,
            rotation = nullShapeOption.blockInfo.rotation,
            isMirrorHorizontal = nullShapeOption.blockInfo.flopped,
            isMirrorVertical = nullShapeOption.blockInfo.flipped,
            isLocked = nullShapeOption.blockInfo.locked,
            type = ShapeLabelParts.ShapeType.NullShape,
            lineType = LineType.convert(mode = nullShapeOption.lineOption.mode),
            lineWidth = lineWidth.toFloat(),
            fillType = FillType.convert(mode = nullShapeOption.fillOption.mode),
            isConfirm = true,
            viewModel = viewModel
        )
        return obj
    }

    fun create(ellipseOption: EllipseObject, viewModel: LabelEditViewModel): ShapeLabelParts {
        val vec = CGVector(
            dx = ellipseOption.blockInfo.positionX.toFloat(),
            dy = ellipseOption.blockInfo.positionY.toFloat()
        )
        val size = Size(
            width = ellipseOption.blockInfo.width.toFloat(),
            height = ellipseOption.blockInfo.height.toFloat()
        )
        val lineWidth = ellipseOption.lineOption.width
        return ShapeLabelParts(
            x = vec.dx,
            y = vec.dy,
            width = size.width,
            height = size.height,
            isFocus = false,
            rotation = ellipseOption.blockInfo.rotation,
            isMirrorHorizontal = ellipseOption.blockInfo.flopped,
            isMirrorVertical = ellipseOption.blockInfo.flipped,
            isLocked = ellipseOption.blockInfo.locked,
            type = ShapeLabelParts.ShapeType.Ellipse,
            lineType = LineType.convert(mode = ellipseOption.lineOption.mode),
            lineWidth = lineWidth.toFloat(),
            fillType = FillType.convert(mode = ellipseOption.fillOption.mode),
            isConfirm = true,
            viewModel = viewModel
        )
    }

    fun create(rectOption: RectangleObject, viewModel: LabelEditViewModel): ShapeLabelParts {
        val vec = CGVector(
            dx = rectOption.blockInfo.positionX.toFloat(),
            dy = rectOption.blockInfo.positionY.toFloat()
        )
        val size = Size(
            width = rectOption.blockInfo.width.toFloat(),
            height = rectOption.blockInfo.height.toFloat()
        )
        val lineWidth = rectOption.lineOption.width
        return ShapeLabelParts(
            x = vec.dx,
            y = vec.dy,
            width = size.width,
            height = size.height,
            isFocus = false,
            rotation = rectOption.blockInfo.rotation,
            isMirrorHorizontal = rectOption.blockInfo.flopped,
            isMirrorVertical = rectOption.blockInfo.flipped,
            isLocked = rectOption.blockInfo.locked,
            type = ShapeLabelParts.ShapeType.Rectangle,
            lineType = LineType.convert(mode = rectOption.lineOption.mode),
            lineWidth = lineWidth.toFloat(),
            fillType = FillType.convert(mode = rectOption.fillOption.mode),
            isConfirm = true,
            viewModel = viewModel
        )
    }

    /**
     * The block's top-leading and bottom-trailing corners are treated as the two ends of the line.
     */
    fun create(lineOption: LineObject, viewModel: LabelEditViewModel): ShapeLabelParts {
        val lineWidth = lineOption.lineOption.width.toFloat()
        val topLeading = CGVector(
            dx = lineOption.blockInfo.positionX.toFloat(),
            dy = lineOption.blockInfo.positionY.toFloat()
        )
        val bottomTrailing = CGVector(
            dx = lineOption.blockInfo.positionX.toFloat() + lineOption.blockInfo.width.toFloat(),
            dy = lineOption.blockInfo.positionY.toFloat() + lineOption.blockInfo.height.toFloat()
        )
        // Example: a block at (0, 0), 30 by 40, with line width 1 gives centre (15, 20), length 50
        // and height 5, and so x -10 and y 17.5.
        val center = CGVector(
            dx = topLeading.dx + (bottomTrailing.dx - topLeading.dx) / 2f,
            dy = topLeading.dy + (bottomTrailing.dy - topLeading.dy) / 2f
        )
        // The line is laid out horizontally around its center; its length is the diagonal of the block.
        val size = Size(
            width = VectorUtil.length(vec = CGVector(
                dx = bottomTrailing.dx - topLeading.dx,
                dy = bottomTrailing.dy - topLeading.dy
            )),
            height = max(lineWidth, 5f)
        )

        // Subtracting half the size centres the frame on the block's centre; the height follows
        // the same max(lineWidth, 5) rule that ShapeLabelParts applies when switching to Line.
        return ShapeLabelParts(
            x = center.dx - size.width / 2f,
            y = center.dy - size.height / 2f,
            width = size.width,
            height = size.height,
            isFocus = false,
            rotation = lineOption.blockInfo.rotation,
            isMirrorHorizontal = lineOption.blockInfo.flopped,
            isMirrorVertical = lineOption.blockInfo.flipped,
            isLocked = lineOption.blockInfo.locked,
            type = ShapeLabelParts.ShapeType.Line,
            lineType = LineType.convert(lineOption.lineOption.mode),
            lineWidth = lineWidth,
            fillType = FillType.convert(mode = lineOption.fillOption.mode),
            isConfirm = true,
            viewModel = viewModel
        )
    }

    /**
     * A null type becomes NullShape in the constructor, and isConfirm false means the first
     * endEdit only confirms the part.
     */
    fun create(viewModel: LabelEditViewModel): ShapeLabelParts {
        // Width and height both come from the editable area's height, converted from pixels to
        // millimetres at the view model's dpi, less 0.2. With the 0.2 line width added as
        // getRotateRect pads it, the square fills that height exactly.
        return ShapeLabelParts(
            x = viewModel.addPartsPositionX,
            y = viewModel.addPartsPositionY,
            width = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height.toDouble(),
                viewModel.dpi.value.toDouble()).toFloat() - 0.2f,
            height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height.toDouble(),
                viewModel.dpi.value.toDouble()).toFloat() - 0.2f,
            isFocus = true,
            rotation = 0f,
            isMirrorHorizontal = false,
            isMirrorVertical = false,
            isLocked = false,
            type = null,
            lineType = LineType.solid,
            lineWidth = 0.2f,
            fillType = FillType.clear,
            isConfirm = false,
            viewModel = viewModel
        )
    }
}
