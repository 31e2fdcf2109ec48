/*
 * Renders label text into a bitmap and draws it onto a page block or a table cell.
 * getViewTextBlockProperty first measures the text at the screen's dpi, cuts it down to a capped
 * area, and converts that area into a block size and a render image size at the object's own dpi.
 * drawText then paints the text into a bitmap padded by half a line height on each side, and
 * stores that line height in a shared field. Both createTextImage paths read that field right
 * afterwards to scale the bitmap, shift it back by the padding, and hand it to effect.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.BinarySearchUtil
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.json.DocumentV1

import app.text.TextUtils2
import app.text.offsetOf

import app.bitmap.resizeBitmap

import logging.AppLogger

import kotlin.math.ceil
import kotlin.math.min

open class TextObjectBase:ObjectBase, CreateTextImage {
    /**
     * Resolution of the internal render, used for the font pixel size, the block size and
     * rectPixel; it must be set before any drawing call.
     */
    final override var dpi:Double = 0.0
    /**
     * Written as a side effect of drawText and read right after it by both createTextImage paths;
     * it is the padding, in bitmap pixels, that drawText adds around the text.
     */
    private var lineHeight:Float=0.0f
    private val stringColor:Color=Constants.DefaultStyles.black
    private val invertStringColor:Color=Constants.DefaultStyles.white
    constructor(objectType:ObjectType, xMM:Double, yMM:Double, widthMM:Double, heightMM:Double):super(objectType,xMM,yMM,widthMM,heightMM) {}

    /**
     * A null blockInfo falls back to a block property built from a default BlockInfo.
     */
    @Suppress("unused")
    constructor(objectType:ObjectType, blockInfo:DocumentV1.Drawable.BlockProperty?):super(objectType, blockInfo?: DocumentV1.Drawable.BlockProperty(BlockInfo())){}
    override fun drawText(context: Context, text:String, originalText:String, textOption:TextOption, fontSize:Float, textImageSize: Size):Bitmap{
        //テキストの描画
        val paint = TextPaint()
        // Assigning flags replaces all paint flags, so underline is the only flag set here.
        paint.flags = if (textOption.fontInfo.underline){Paint.UNDERLINE_TEXT_FLAG}else{0}
        // Inverted text is drawn in white over the black box filled below.
        paint.color=(if(textOption.fontInfo.invert){invertStringColor} else {stringColor}).toArgb()
        paint.typeface = FontUtil.getTypeface(
            textOption.fontInfo.fontName,
            textOption.fontInfo.bold,
            textOption.fontInfo.italic
        )
        val fontPixel = FontUtil.getFontPixel(fontSize.toDouble(), this.dpi).toFloat()
        paint.textSize=fontPixel
        val metrics = paint.fontMetrics
        // Rounds the ascent-to-descent height up to an even number so that half of it is a whole
        // pixel; e.g. ascent -18.3 and descent 4.9 give 23.2, half 11.6, ceil 12, lineHeight 24.
        this.lineHeight = (ceil((-metrics.ascent + metrics.descent)/2.0f)*2.0f)
        val textPos = offsetOf(this.lineHeight/2.0f, this.lineHeight/2.0f)
        val textRect: Rect = Rect(textPos, Size(textImageSize.width, textImageSize.height))
        // Each axis is the image size plus one lineHeight, leaving a lineHeight/2 margin on every
        // side of textRect; toInt drops any fraction.
        val bitmap = Bitmap.createBitmap((textImageSize.width + this.lineHeight).toInt(), (textImageSize.height + this.lineHeight).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // The black box covers only textRect, not the margin around it.
        if (textOption.fontInfo.invert) {
            val fillPaint = Paint()
            fillPaint.style = Paint.Style.FILL
            fillPaint.color = stringColor.toArgb()
            canvas.drawRect(
                textRect.toAndroidRect(),
                fillPaint
            )
        }
        AppLogger.logger.log("Text-createImage ${fontPixel} ${paint.ascent()} ${paint.descent()} ${paint.fontMetrics.bottom} ${paint.fontMetrics.leading} ")

        // Vertical drawing also gets the untruncated text, while horizontal drawing gets the
        // context instead.
        if (textOption.vertical) {
            drawVertical(
                canvas,
                paint,
                textRect,
                text,
                originalText,
                textOption
            )
        } else {
            drawHorizontal(
                context,
                canvas,
                paint,
                textRect,
                text,
                textOption
            )
        }
        return bitmap
    }

    override fun createTextImage(context: Context, canvas: Canvas, text:String, textOption:TextOption){
        val viewTextBlockProperty = getViewTextBlockProperty(context,text,textOption)
        val viewText = viewTextBlockProperty.viewText
        val viewFontSize = viewTextBlockProperty.viewFontSize
        val textBlockSize = viewTextBlockProperty.textBlockSize
        val textImageSize = viewTextBlockProperty.textImageSize

        // Starts from the object's own rectangle at the internal dpi, which getPageBlockRect then
        // fits to the block size.
        this.rect=rectPixel(dpi)

        //テキストブロック枠（点線枠）
        this.rect = this.getPageBlockRect(this.rect, textBlockSize, dpi)
        // drawText must run before the ratios below use lineHeight, because it overwrites that
        // field for the current font size.
        val bitmap = drawText(context,viewText,text,textOption,viewFontSize,textImageSize)

        //テキストを点線枠に合わせるように縦横を拡大＋余白（ｌｉｎｅｈｅｉｇｈｔ）を削除する
        val widthRatio = textBlockSize.width/textImageSize.width
        // The ratios map render pixels to block pixels; the padding is scaled by the same ratio
        // and subtracted from the block origin, so the text lines up with the block while the
        // margin falls outside it.
        val heightRatio = textBlockSize.height/textImageSize.height
        val textImageRect = Rect(offsetOf(this.rect.left - (this.lineHeight / 2.0f) * widthRatio,
            this.rect.top - (this.lineHeight / 2.0f) * heightRatio),
            Size(ceil(bitmap.width * widthRatio),
                ceil(bitmap.height * heightRatio)))
        val resize = resizeBitmap(bitmap, textImageRect.size, false)
        effect(resize, textImageRect, canvas)
    }


    /**
     * Follows the same steps as createTextImage, but places the block inside the cell itself
     * instead of calling getPageBlockRect; lineWidth widens the inverted fill.
     */
    override fun createTextImageForCell(context: Context, canvas: Canvas, text:String, textOption:TextOption, lineWidth:Float){
        //表示処理

        val viewTextBlockProperty = getViewTextBlockProperty(context,text,textOption)
        val viewText = viewTextBlockProperty.viewText
        val viewFontSize = viewTextBlockProperty.viewFontSize
        val textBlockSize = viewTextBlockProperty.textBlockSize
        val textImageSize = viewTextBlockProperty.textImageSize

        this.rect=rectPixel(dpi)

        //テキストを横は揃え位置、縦は中央に配置
        var posX = this.rect.left
        // Justify is placed like left; e.g. a 100 px cell with a 60 px block puts centered text at
        // +20 and right-aligned text at +40.
        posX += when (textOption.textAlign) {
            TextAlign.left, TextAlign.justify -> 0f
            TextAlign.center -> (rect.size.width - textBlockSize.width)/2f
            TextAlign.right -> rect.size.width - textBlockSize.width
        }
        // Centered vertically, so a block taller than the cell starts above the cell top.
        var posY = this.rect.top + (this.rect.size.height - textBlockSize.height)/2f

        //反転文字白抜き表示（テキストを中央寄せに対応）
        if(textOption.fontInfo.invert){
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = this.stringColor.toArgb()
            // The black fill spans the whole cell plus lineWidth/2 on each side, not just the text
            // block.
            canvas.drawRect(
                Rect(offsetOf(this.rect.left - (lineWidth/2f), this.rect.top - (lineWidth/2f)),
                    Size(this.rect.width + lineWidth, this.rect.height + lineWidth)).toAndroidRect()
                , paint)
        }

        // From here on rect is the text block rather than the cell, so the code below places the
        // text the same way as createTextImage.
        this.rect = Rect(offsetOf(posX, posY), textBlockSize)
        val bitmap = drawText(context,viewText,text,textOption,viewFontSize,textImageSize)

        //テキストを点線枠に合わせるように縦横を拡大＋余白（ｌｉｎｅｈｅｉｇｈｔ）を削除する
        val widthRatio = textBlockSize.width/textImageSize.width
        val heightRatio = textBlockSize.height/textImageSize.height
        val textImageRect = Rect(offsetOf(this.rect.left - (this.lineHeight / 2.0f) * widthRatio,
            this.rect.top - (this.lineHeight / 2.0f) * heightRatio),
            Size(ceil(bitmap.width * widthRatio),
                ceil(bitmap.height * heightRatio)))
        val resize = resizeBitmap(bitmap, textImageRect.size, false)
        effect(resize, textImageRect, canvas)
    }

    /**
     * Returns the text actually shown, the font size used, the block size in internal pixels, and
     * the size in drawText's coordinates that the image is later scaled from.
     */
    fun getViewTextBlockProperty(context: Context, text:String, textOption:TextOption):ViewTextBlockProperty{
        //表示DPI
        val displayDpi = calculateViewDpi(context)
        //書体
        val typeface: Typeface = FontUtil.getTypeface(
            textOption.fontInfo.fontName,
            textOption.fontInfo.bold,
            textOption.fontInfo.italic
        )
        //フォントサイズ
        val viewFontSize=Math.min(textOption.fontInfo.fontSize, CreateTextImage.getMaxDrawFontSize(context,text,textOption,displayDpi))

        //テキストに一番小さいタテヨコサイズ(文字単位)
        var tekoyokoText=text
        // Measures the full text at the display dpi with no explicit pixel font size; maxSize then
        // clamps this frame to 1000 mm wide and 100 mm high in display pixels.
        val size=FontUtil.getFrameSize(context,tekoyokoText,viewFontSize,null,textOption.charSpacing.toInt(),textOption.lineSpacing.toInt(),textOption.vertical,typeface,displayDpi)

        //上限サイズを算出して、超過分をカット
        val maxSize=Size(min(size.width,UnitUtil.MMToPixel(1000.0,displayDpi).toFloat()),min(size.height,UnitUtil.MMToPixel(100.0,displayDpi).toFloat()))

        //上限エリア内に収まる文字列を算出し、文字サイズと一致させる
        val lineNum=TextUtils2.graphemeCount(tekoyokoText)

        // Uses BinarySearchUtil to find how many leading graphemes can stay while the frame height
        // is within maxSize.height. Because maxSize never exceeds size, text already inside the
        // caps keeps every grapheme. Counting graphemes keeps combined characters whole.
        val notOverLat=BinarySearchUtil.binarySearch(lineNum+1,0){
            val tekoyokoPart=TextUtils2.truncateByGraphemes(tekoyokoText,it)
            val size=FontUtil.getFrameSize(context,tekoyokoPart,viewFontSize,null,textOption.charSpacing.toInt(),textOption.lineSpacing.toInt(),textOption.vertical,typeface,displayDpi)
            (size.height<=maxSize.height)}

        tekoyokoText=TextUtils2.truncateByGraphemes(tekoyokoText,notOverLat)
        // Each remaining line is then cut on its own so that its width fits maxSize.width.
        val lines=tekoyokoText.split("\n")

        val viewDrawLines:MutableList<String> = mutableListOf<String>()

        for(line in lines){
            val lineNum2=TextUtils2.graphemeCount(line)
            // Same search as above, applied to one line and testing width instead of height.
            val notOverPos=BinarySearchUtil.binarySearch(lineNum2+1,0){
                val tekoyokoLine=TextUtils2.truncateByGraphemes(line,it)
                val size=FontUtil.getFrameSize(context,tekoyokoLine,viewFontSize,null,textOption.charSpacing.toInt(),textOption.lineSpacing.toInt(),textOption.vertical,typeface,displayDpi)
                (size.width<=maxSize.width)}
            viewDrawLines.add(TextUtils2.truncateByGraphemes(line,notOverPos))
        }

        //表示テキスト
        val viewText=viewDrawLines.joinToString("\n")


        //サイズの換算
        //表示pixelから表示mmに変換
        val viewTextRectMM=Size(
            UnitUtil.pixelToMM(maxSize.width.toDouble(),displayDpi).toFloat(),
            UnitUtil.pixelToMM(maxSize.height.toDouble(),displayDpi).toFloat(),
        )

        //表示mmから内部pixelに変換
        val textBlockSize=Size(
            UnitUtil.MMToPixel(viewTextRectMM.width.toDouble(),this.dpi).toFloat(),
            UnitUtil.MMToPixel(viewTextRectMM.height.toDouble(),this.dpi).toFloat())

        // Measures the truncated text again; the ratios tell how much the capped area exceeds its
        // frame, e.g. a maxSize width of 400 over a 380 px frame gives about 1.05, and both are 1
        // when nothing was cut.
        val sizeView=FontUtil.getFrameSize(context,viewText,viewFontSize,null,textOption.charSpacing.toInt(),textOption.lineSpacing.toInt(),textOption.vertical,typeface,displayDpi)
        val widthRatioView=maxSize.width/sizeView.width
        val heightRatioView=maxSize.height/sizeView.height

        // Font size in internal pixels, passed in so that the render-resolution measurement uses
        // the same glyph size that drawText uses.
        val fontSize= FontUtil.getFontPixel(viewFontSize.toDouble(), this.dpi).toFloat()

        val sizeRenderImage=FontUtil.getFrameSize(context,viewText,viewFontSize,fontSize,textOption.charSpacing.toInt(),textOption.lineSpacing.toInt(),textOption.vertical,typeface,this.dpi)
        // The render-resolution frame is stretched by the view ratios and rounded up, so the image
        // keeps the view's proportions.
        val textImageSize=Size(ceil(sizeRenderImage.width * widthRatioView),
            ceil(sizeRenderImage.height * heightRatioView))

        return ViewTextBlockProperty(viewText,viewFontSize,textBlockSize,textImageSize)
    }

    /**
     * Carries the results of getViewTextBlockProperty from one call into drawText and the
     * placement math of both createTextImage paths.
     */
    data class ViewTextBlockProperty(
        val viewText:String,
        val viewFontSize:Float,
        val textBlockSize:Size,
        val textImageSize:Size
    )
}
