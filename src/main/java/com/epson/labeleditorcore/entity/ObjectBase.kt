/*
 * Holds a label object's box as two millimetre corners in blockInfo, along with rotation and flip
 * flags, and turns that box into pixel rectangles at a given dpi. The prepare overloads store top
 * and left pixel margins, which rectPixelAdjust and the drawing effect overloads subtract, so
 * prepare must run before those calls for the offsets to take effect. The effect overloads rotate
 * a rendered bitmap about its centre, mirror it, and draw it centred over the object's box.
 * getMaxX and getPageBlockRect compute layout extents from the same block data.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.MathUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor

import units.DimensionConverter
import androidx.compose.ui.geometry.Offset

/**
 * Open base class; getMaxX is the one member subclasses may override.
 */
open class ObjectBase {

    /**
     * Stays textType until a constructor assigns it.
     */
    var objectType : ObjectType = ObjectType.textType
    /**
     * points[0] is the top-left corner and points[1] the bottom-right, both in millimetres, as
     * rectPixel reads them.
     */
    var blockInfo : BlockInfo = BlockInfo()
    var paint: Paint = Paint()
    /**
     * Read by effect(srcBitmap, width, height, canvas), so it must be assigned before that call,
     * or Kotlin throws an uninitialized-property exception.
     */
    lateinit var rect: com.epson.labeleditorcore.common.util.Rect
    /**
     * Pixel offsets that are subtracted when drawing; with the default of 0 nothing shifts.
     */
    var leftMargin = 0.0
    var topMargin = 0.0

    /**
     * Turns an origin plus a size into two corners, e.g. x=10, y=5, w=20, h=8 gives (10,5) and
     * (30,13).
     */
    constructor(
        objectType: ObjectType,
        xMM: Double,
        yMM: Double,
        widthMM: Double,
        heightMM: Double
    ) {
        this.objectType = objectType
        val splitPoints: Array<Position> = arrayOf(
            Position(xMM, yMM),
            Position(xMM + widthMM, yMM + heightMM)
        )
        this.blockInfo = BlockInfo(
            points = splitPoints
        )
    }

    /**
     * Fills the default BlockInfo from document data; null rotation becomes 0 and null flags
     * become false.
     */
    constructor(objectType: ObjectType, blockInfo: DocumentV1.Drawable.BlockProperty) {
        this.objectType = objectType
        this.blockInfo.points = blockInfo.points
        this.blockInfo.rotation = blockInfo.rotation?:0.0f
        this.blockInfo.flipped = blockInfo.flipped?:false
        this.blockInfo.flopped = blockInfo.flopped?:false
        this.blockInfo.locked = blockInfo.locked?:false
    }

    constructor(objectType: ObjectType, points: Array<Position>) {
        this.objectType = objectType
        this.blockInfo = BlockInfo(
            points = points
        )
    }

    /**
     * Builds the box, rotates it by the negated rotation, and returns its right edge minus
     * horizontalMargin only when it overlaps the band (minY, maxY), otherwise 0. The comparisons
     * are strict, so a box that only touches the band edge counts as outside, e.g. rotated maxY 5
     * against minY 5.
     */
    open fun getMaxX(page: Int = 1, columnData: ColumnData? = null, dpi: Double, minY: Double, maxY: Double, horizontalMargin: Double, context: Context): Double {
        var maxX = 0.0
        val rect = Rect(
            Offset(blockInfo.positionX.toFloat(), blockInfo.positionY.toFloat()),
            Size(
                blockInfo.width.toFloat(),
                blockInfo.height.toFloat()
            )
        )
        var rotatedRect = rect.rotateRect(-blockInfo.rotation)

        //縦方向の範囲に重なる場合のみ右端を返す
        if (rotatedRect.maxY > minY && rotatedRect.minY < maxY) {
            maxX = rotatedRect.maxX - horizontalMargin
        }

        return maxX
    }



     /**
      * dpi is the tape width in pixels divided by the same width in inches, e.g. 24 mm is about
      * 0.945 in, so 300 px gives about 317 dpi; a zero tape width makes the divisor zero.
      */
     fun calculateViewDpi(context: Context): Double {
            // EntityからTapeType（幅mm）を取得
            val tapeWidthMM = ApplicationData.tapeLabel.labelEntity.tapeWidth

            val outputPixels = DimensionConverter.toPx(tapeWidthMM, context)
            val tapeWidthInch = UnitUtil.MMToIn(tapeWidthMM)
            // dpi ＝ 出力px / (mm → inch 変換後の値)
            return outputPixels / tapeWidthInch
        }


    /**
     * Converts both corners with no margin applied.
     */
    fun rectPixel(dpi: Double): com.epson.labeleditorcore.common.util.Rect {
        val x = UnitUtil.MMToPixel(blockInfo.points[0].x, dpi)
        val y = UnitUtil.MMToPixel(blockInfo.points[0].y, dpi)
        val rightBottomX = UnitUtil.MMToPixel(blockInfo.points[1].x, dpi)
        val rightBottomY = UnitUtil.MMToPixel(blockInfo.points[1].y, dpi)
        val rect = com.epson.labeleditorcore.common.util.Rect(x.toFloat(), y.toFloat(), rightBottomX.toFloat(), rightBottomY.toFloat())
        return rect
    }


    /**
     * Subtracts leftMargin from both x values and topMargin from both y values, e.g. margins 12
     * and 4 move a corner at (50,20) px to (38,16).
     */
    fun rectPixelAdjust(dpi: Double): com.epson.labeleditorcore.common.util.Rect {
        val x = UnitUtil.MMToPixel(blockInfo.points[0].x, dpi) - leftMargin
        val y = UnitUtil.MMToPixel(blockInfo.points[0].y, dpi)
        val rightBottomX = UnitUtil.MMToPixel(blockInfo.points[1].x, dpi) - leftMargin
        val rightBottomY = UnitUtil.MMToPixel(blockInfo.points[1].y, dpi) - topMargin
        val rect = com.epson.labeleditorcore.common.util.Rect(x.toFloat(), (y - topMargin).toFloat(), rightBottomX.toFloat(), rightBottomY.toFloat())
        return rect
    }

    fun prepare(topMargin: Double, leftMargin: Double) {
        this.topMargin = topMargin
        this.leftMargin = leftMargin
    }

    /**
     * The tape margin is in millimetres, so it is converted to pixels at this dpi before being
     * stored as leftMargin.
     */
    fun prepare(topMargin: Double, dpi: Double, tapeData: TapeData) {
        this.topMargin = topMargin
        this.leftMargin = UnitUtil.MMToPixel(tapeData.margin,dpi)
    }

    /**
     * Bitmap.createBitmap with a matrix sizes the result to the transformed bounds, so a rotated
     * bitmap can grow, e.g. 100x50 at 90° becomes 50x100. The result is always passed through
     * pasteBitmapToCanvas.
     */
    fun effect(src: Bitmap): Bitmap {
        // Rotation
        val matrix = android.graphics.Matrix()
        val rotate = blockInfo.rotation
        val srcWidth = src.width
        val srcHeight = src.height
        val rotatePivotX = (srcWidth / 2.0).toFloat()
        val rotatePivotY = (srcHeight / 2.0).toFloat()
        // Shifting to the centre, rotating, then shifting back makes the rotation pivot on the
        // bitmap centre.
        matrix.postTranslate(-rotatePivotX, -rotatePivotY)
        matrix.postRotate(rotate)
        matrix.postTranslate(rotatePivotX, rotatePivotY)
        var bitmap = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true)

        // flipped
        if (blockInfo.flipped || blockInfo.flopped) {
            val matrix2 = android.graphics.Matrix()
            val sx = 1f
            val sy = 1f

            // flopped negates x to mirror left-right; flipped negates y to mirror top-bottom.
            matrix2.preScale(
                sx * (if (blockInfo.flopped) -1f else 1f),
                sy * (if (blockInfo.flipped) -1f else 1f)
            )
            bitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.width,
                bitmap.height,
                matrix2,
                true
            )

            // 貼り付けキャンバス
            return pasteBitmapToCanvas(bitmap)!!
        } else {
            // 貼り付けキャンバス
            return pasteBitmapToCanvas(bitmap)!!
        }
    }

    /**
     * Centres the grown bitmap over the field rect: a 120 px bitmap over a 100 px box gives dxTmp
     * 10, so it starts 10 px left of rect.left before leftMargin is applied. Integer division
     * drops half a pixel on odd differences.
     */
    fun effect(
        srcBitmap: Bitmap,
        width: Int,
        height: Int,
        canvas: Canvas
    ) {
        var bitmap = effect(srcBitmap)!!

        val src = com.epson.labeleditorcore.common.util.Rect(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )

        var dxTmp = ((bitmap.width - width) / 2)
        var x = (rect.left - dxTmp - leftMargin.toFloat())
        var dyTmp = ((bitmap.height - height) / 2)
        var y = (rect.top - dyTmp - topMargin.toFloat())
        val destRect = com.epson.labeleditorcore.common.util.Rect(
            x,
            y,
            (x + bitmap.width),
            (y + bitmap.height)
        )

        // The source and destination rectangles are the same size, so the bitmap is placed without
        // scaling.
        canvas.drawBitmap(bitmap, src.toAndroidRect(), destRect.toAndroidRect(), null)

    }


    /**
     * Same as the overload above, but it uses the passed rect, whose width and height are
     * truncated to Int before halving.
     */
    fun effect(
        srcBitmap: Bitmap,
        rect: com.epson.labeleditorcore.common.util.Rect,
        canvas: Canvas
    ) {
        var bitmap = effect(srcBitmap)!!

        val src = com.epson.labeleditorcore.common.util.Rect(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )

        var dxTmp = ((bitmap.width - rect.width.toInt()) / 2)
        var x = (rect.left - dxTmp - leftMargin.toFloat())
        var dyTmp = ((bitmap.height - rect.height.toInt()) / 2)
        var y = (rect.top - dyTmp - topMargin.toFloat())
        val destRect = com.epson.labeleditorcore.common.util.Rect(
            x,
            y,
            (x + bitmap.width),
            (y + bitmap.height)
        )

        canvas.drawBitmap(bitmap, src.toAndroidRect(), destRect.toAndroidRect(), null)

    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size, so effect always returns
     * that configuration.
     */
    private fun pasteBitmapToCanvas(bitmap: Bitmap): Bitmap {
        val pasteCanvas = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        ) // 指定サイズの空のキャンバスを生成
        val cv = Canvas(pasteCanvas)
        cv.drawBitmap(bitmap, 0f, 0f, null)

        return pasteCanvas
    }

    /**
     * Uses its own semi-transparent green 2 px stroke paint and leaves the paint field untouched.
     */
    fun debugRectDraw(canvas: Canvas, rect: com.epson.labeleditorcore.common.util.Rect) {
        val paint = Paint()
        paint.color = Color.argb(100, 0, 205, 0)
        paint.strokeWidth = 2f
        paint.style = Paint.Style.STROKE

        canvas.drawRect(
            rect.left,
            rect.top,
            rect.right,
            rect.bottom,
            paint
        )
    }

    /**
     * Changes the passed paint so lines are drawn as circles of diameter lineWidth placed every
     * 2×lineWidth, e.g. width 4 gives 4 px dots with 4 px gaps.
     */
    fun dotLineEffect(lineWidth: Float, paint: Paint) {
        val pathStampWidth = lineWidth

        val path = Path()
        path.addOval(
            -pathStampWidth / 2,
            -pathStampWidth / 2,
            pathStampWidth / 2,
            pathStampWidth / 2,
            Path.Direction.CW
        )

        paint.pathEffect = PathDashPathEffect(
            path,
            pathStampWidth * 2,
            -pathStampWidth / 2, PathDashPathEffect.Style.TRANSLATE
        )
    }

    /**
     * Limits the size to blockSize and to 1000 mm by 100 mm in pixels, chooses an anchor from the
     * flip flags, and then moves the box by the rotated offset of the size change.
     */
    fun getPageBlockRect(
        rect: com.epson.labeleditorcore.common.util.Rect,
        blockSize: Size,
        dpi: Double
    ): com.epson.labeleditorcore.common.util.Rect {

        val left = rect.left
        val top = rect.top
        val width = rect.width
        val height = rect.height
        val maxWidth = minOf(
            blockSize.width,
            UnitUtil.MMToPixel(1000.0, dpi).toFloat()
        )
        val maxHeight = minOf(
            blockSize.height,
            UnitUtil.MMToPixel(100.0, dpi).toFloat()
        )
        // Mirroring BottomTrailing by the flags gives the corner that stays fixed.
        val t = Anchor.BottomTrailing.mirror(blockInfo.flopped, blockInfo.flipped)

        // With the calls below, both min and max are maxHeight, so the height becomes maxHeight
        // and the top stays put.
        fun bottomAnchorVertical(height: Float, minHeight: Float = 1.8f, maxHeight: Float = 100f): Vertical {
            //上辺を固定
            val heightU = minOf(maxOf(0f, minHeight), maxHeight)
            val topU = top
            return Vertical(topU, heightU)
        }

        // Keeps the bottom edge, e.g. top 10, height 30, maxHeight 50 gives top -10, so the bottom
        // stays at 40.
        fun topAnchorVertical(height: Float, minHeight: Float = 1.8f, maxHeight: Float = 100f): Vertical{
            //下辺を固定
            val heightU = minOf(maxOf(height, minHeight), maxHeight)
            val topU = top + height - heightU

            return Vertical(topU, heightU)
        }

        // Keeps the right edge by moving left by the width change.
        fun leadingAnchorHorizontal(width: Float, minWidth: Float = 1.8f, maxWidth: Float = 1000f): Horizontal {
            //右辺を固定
            val widthU = minOf(maxOf(width, minWidth), maxWidth)
            val leftU = left + width - widthU

            return Horizontal(leftU, widthU)
        }

        // Keeps left unchanged and takes the clamped width.
        fun trailingAnchorHorizontal(width: Float, minWidth: Float = 1.8f, maxWidth: Float = 1000F): Horizontal {
            //左辺を固定
            val widthU = minOf(maxOf(0f, minWidth), maxWidth)

            return Horizontal(left, widthU)
        }

        val (horizontal, vertical) = when (t) {
            Anchor.TopLeading -> leadingAnchorHorizontal(width, maxWidth, maxWidth) to topAnchorVertical(height, maxHeight, maxHeight)
            Anchor.TopTrailing -> trailingAnchorHorizontal(width, maxWidth, maxWidth) to topAnchorVertical(height, maxHeight, maxHeight)
            Anchor.BottomLeading -> leadingAnchorHorizontal(width, maxWidth, maxWidth) to bottomAnchorVertical(height, maxHeight, maxHeight)
            Anchor.BottomTrailing -> trailingAnchorHorizontal(width, maxWidth, maxWidth) to bottomAnchorVertical(height, maxHeight, maxHeight)
        }

        var x = horizontal.x
        var w = horizontal.width

        var y = vertical.y
        var h = vertical.height

        var s: Offset


        // s is half the size difference, with a sign set by the anchor, e.g. w 200 over a 100 px
        // rect gives s.x ±50.
        when (t.mirror(blockInfo.flopped, blockInfo.flipped)) {
            Anchor.TopLeading ->
                s = Offset((w - rect.width)/-2f, (h - rect.height)/-2f)
            Anchor.TopTrailing ->
                s = Offset((w - rect.width)/2f, (h - rect.height)/-2f)
            Anchor.BottomLeading ->
                s = Offset((w - rect.width)/-2f , (h - rect.height)/2f)
            Anchor.BottomTrailing ->
                s = Offset((w - rect.width)/2f, (h - rect.height)/2f)
        }


        // Rotating s and adding v - s shifts the box as if the fixed corner turned with the
        // object; flip flags invert that shift per axis. A rotation of 0 gives an identity matrix,
        // so there is no shift.
        val matrix  = android.graphics.Matrix()
        val rotate = blockInfo.rotation
        matrix.setRotate(rotate)
        var v = MathUtil.transformVector(s, matrix)
        x += (v.x - s.x) * (if (blockInfo.flopped) -1 else 1)
        y += (v.y - s.y) * (if (blockInfo.flipped) -1 else 1)

        return Rect(Offset(x, y), Size(w,h))
    }

    /**
     * One axis of the result: its start and its length.
     */
    data class Horizontal(
        val x: Float,
        val width: Float
    )

    data class Vertical(
        val y: Float,
        val height: Float
    )

}
