/*
 * Holds a three-part border image, with a left cap, a center piece and a right cap, as decoded
 * bitmaps paired with Base64 PNG strings. It is built either from bitmaps or from stored data
 * URLs, and the loading constructor throws DataStoreException if any part fails to decode.
 * createImage sizes the object's rect for a dpi and scales both caps to its full height. It then
 * fills the leftover middle by stretching or tiling the center piece, and passes the composed
 * bitmap to effect for the target canvas.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Bitmap
import android.graphics.Canvas
import app.bitmap.scaleToSize
import app.bitmap.toBase64Png
import app.text.TextUtils2
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.round

class BorderObject : ObjectBase, ValidationInterface {

    var imageName = ""
    var sourceLeft: String
    var sourceCenter: String
    var sourceRight: String
    var mode: BorderDrawMode

    var imageLeft: Bitmap
    var imageCenter: Bitmap
    var imageRight: Bitmap
    var isEmpty = false

    constructor(
        imageLeft: Bitmap,
        imageCenter: Bitmap,
        imageRight: Bitmap,
        mode: BorderDrawMode,
        imageName: String,
        xMM: Double,
        yMM: Double,
        widthMM: Double,
        heightMM: Double
    ) : super(ObjectType.borderType, xMM, yMM, widthMM, heightMM) {

        this.imageLeft = imageLeft
        // Each bitmap is encoded here, so the source strings always describe the bitmaps that were
        // passed in.
        this.sourceLeft = imageLeft.toBase64Png()

        this.imageCenter = imageCenter
        this.sourceCenter = imageCenter.toBase64Png()

        this.imageRight = imageRight
        this.sourceRight = imageRight.toBase64Png()

        this.mode = mode
        this.imageName = imageName
    }


    @Throws(DataStoreException::class)
    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        sourceLeft: String,
        sourceCenter: String,
        sourceRight: String,
        mode: BorderDrawMode
    ) : super(ObjectType.borderType, blockInfo) {
        this.sourceLeft = sourceLeft
        // Every data URL must decode to a bitmap; a null result aborts construction with LoadError
        // instead of leaving a part unset.
        val bitmapLeft =
            TextUtils2.decodeBase64Bitmap(sourceLeft) ?: throw DataStoreException(
                DataStoreError.LoadError
            )

        this.sourceCenter = sourceCenter
        val bitmapCenter =
            TextUtils2.decodeBase64Bitmap(sourceCenter) ?: throw DataStoreException(
                DataStoreError.LoadError
            )

        this.sourceRight = sourceRight
        val bitmapRight =
            TextUtils2.decodeBase64Bitmap(sourceRight) ?: throw DataStoreException(
                DataStoreError.LoadError
            )

        this.imageLeft = bitmapLeft
        this.imageCenter = bitmapCenter
        this.imageRight = bitmapRight
        this.mode = mode

        this.imageName = "Exist"
    }

    fun createImage(canvas: Canvas, dpi: Double) {
        // rect is overwritten on every call with the pixel rectangle for this dpi, so the output
        // bitmap size follows the dpi given.
        this.rect = this.rectPixel(dpi)
        var bitmap = Bitmap.createBitmap(
            this.rect.width.toInt(),
            this.rect.height.toInt(),
            Bitmap.Config.ARGB_8888
        )
        var frameCanvas = Canvas(bitmap)

        //高さに合わせた場合の左右の幅
        var weightLeft = (this.rect.height / imageLeft.height) * imageLeft.width
        var weightRight = (this.rect.height / imageRight.height) * imageRight.width
        // The center gets whatever width the caps leave; e.g. a 300x50 rect with 20x50 and 30x50
        // caps leaves 250.
        var weightCenter = this.rect.width - (weightLeft + weightRight)

        //画像が収まらない場合
        if (weightCenter < 0) {
            // Overflow is split evenly between the caps; e.g. a 60-wide rect with two caps 40 wide
            // gives -20, so each cap shrinks to 30 and they meet exactly.
            weightLeft -= (-1 * weightCenter / 2)      //左の画像は左から
            weightRight -= (-1 * weightCenter / 2)     //右の画像は右から
            weightCenter = 0f        //中心の画像は非表示
        }

        //Left side
        var resizeLeft =
            scaleToSize(imageLeft, Size(ceil(weightLeft).toFloat(), this.rect.height))
        resizeLeft?.let {
            frameCanvas.drawBitmap(it, 0f, 0f, this.paint)
        }


        // Starting at the floored left width while the left cap is drawn ceil-wide makes the
        // pieces overlap by under a pixel rather than leave a seam.
        var x = floor(weightLeft).toFloat() //Floorで切り捨て
        var y = 0f

        if (weightCenter > 0) {

            //Center area
            when (mode) {
                BorderDrawMode.expandMode -> {
                    var resizeCenter = scaleToSize(
                        imageCenter,
                        Size(ceil(weightCenter).toFloat(), this.rect.height)
                    )
                    resizeCenter?.let {
                        frameCanvas.drawBitmap(it, x, y, this.paint)
                    }
                }
                BorderDrawMode.repeatMode -> {
                    // The tile count is the rounded width divided by the tile width, plus one if a
                    // remainder exists. The width is then shared evenly; e.g. 250 over 60-wide
                    // tiles gives 4+1=5 tiles of 50.
                    var modCenterWidtth = weightCenter.rem(imageCenter.width).toInt()
                    var rintWidth = round(weightCenter).toInt()
                    var loopCount = rintWidth / imageCenter.width + (if (modCenterWidtth == 0) 0 else 1)
                    var widthPerWeight = weightCenter / loopCount

                    var resizeCenter = scaleToSize(
                        imageCenter,
                        Size(ceil(widthPerWeight).toFloat(), this.rect.height)
                    )
                    resizeCenter?.let { resizeCenter-> 
                        if (loopCount > 0)
                            for (index in 0..loopCount - 1) {
                                // Tiles are placed from weightLeft at floored offsets and drawn
                                // ceil-wide, so neighbours overlap instead of leaving gaps.
                                frameCanvas.drawBitmap(resizeCenter, floor((widthPerWeight * index) + weightLeft), y, this.paint)
                            }
                    }
                }
                else -> {}
            }
        }


        //Right side
        var resizeRight =
            scaleToSize(imageRight, Size(ceil(weightRight).toFloat(), this.rect.height))
        resizeRight?.let {
            // The right cap is anchored to the right edge; the floored start with a ceil width
            // reaches that edge.
            frameCanvas.drawBitmap(it, floor(rect.width - weightRight).toFloat(), y, this.paint)
        }

        effect(bitmap, rect, canvas)
    }

    /**
     * Always passes.
     */
    override fun validation(): Boolean {
        return true
    }
}
