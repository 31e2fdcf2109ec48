/*
 * Android Bitmap helpers for turning images into black-and-white, resizing them, flattening
 * transparency onto a colour and exporting them as PNG. The dither routine copies pixels into a
 * byte array, computes each pixel's lightness with the luminance helper and sets it to
 * black or white with diffused error, then builds a new bitmap from the bytes. medianLuminance
 * reuses the same lightness measure over a histogram. The ratio-based scalers go through
 * createScaledBitmap and return null on failure, while resizeBitmap and flattenOnColor draw
 * through a Canvas. The export functions compress to PNG, either as Base64 text or into a file.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Base64
import logging.AppLogger
import com.epson.labeleditorcore.common.util.Size
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.min

internal val bayerMatrix = ubyteArrayOf(
    0U, 128U, 32U, 160U,
    192U, 64U, 224U, 96U,
    48U, 176U, 16U, 144U,
    240U, 112U, 208U, 80U,
)

/**
 * Jarvis-Judice-Ninke error diffusion dithering
 */
fun Bitmap.ditherBitmap(threshold: Int = 128, ignoreAlpha: Boolean = true): Bitmap {
    val width = this.width
    val height = this.height
    // Each row is taken as exactly width times four bytes, the ARGB_8888 size with no gap between
    // rows.
    val stride = width * 4
    // The byte is masked back with 0xFF below, so values 0 to 255 survive the round trip, e.g. 200
    // becomes -56 and then 200 again.
    val thresholdAlpha = threshold.toByte()

    // Working on a mutable ARGB_8888 copy leaves the receiver unchanged and fixes the four-byte
    // pixel layout the indexing relies on.
    val newBitmap = this.copy(Bitmap.Config.ARGB_8888, true)
    // 画像データを取得
    val buffer = ByteBuffer.allocate(newBitmap.byteCount)
    newBitmap.copyPixelsToBuffer(buffer)
    val pixels: ByteArray = buffer.array()

    val depth = 2
	// E[0] holds the errors of the current row, E[1] those of the previous row and E[2] those of
	// the row before that, indexed by column.
	val E = Array(depth + 1) { Array(width) { 0 } }
    val dy = arrayOf(1,3,5,3,1)
    val dx = arrayOf(3,5,7,5,3)
    // dy weights errors two rows up, dx errors one row up, and c[0] and c[1] the pixels two and
    // one columns to the left; the zero entries in c are never applied.
    val c = arrayOf(5,7,0,0,0)
	
    var temp: Int
    var sc: Int = 0
    // sc = 13 + 23 + 12 = 48, the divisor that turns the weighted error sum into an average.
    for (i in 0..4)
        sc += dy[i]+dx[i]+c[i] // 重み係数を加算

    for (y in 0..<height) {
        // Rows are written from the bottom up: y = 0 works on the last row of the buffer.
        val destY: Int = height - y - 1
        var index : Int = (destY) * stride
        for (x in 0..<width) {
            val dyv = Array(5) { 0 }
            val dxv = Array(5) { 0 }
            val cv = Array(5) { 0 }

            // Pixels within two columns of either edge take no error from rows above, and only x
            // >= 2 takes error from the same row.
            if (1 <= y && x in depth..<(width - depth)) {
                for (i in 0 ..< 5)
                    dxv[i] = E[1][x - depth + i];
            }
            if (2 <= y && x in depth ..< (width - depth)) {
                for (i in 0 ..< 5)
                    dyv[i] = E[2][x - depth + i];
            }
            if (depth <= x) {
                cv[0] = E[0][x - depth];
                cv[1] = E[0][x - depth + 1];
            }
            temp = dyv[0]*dy[0]
            temp += dyv[1]*dy[1]
            temp += dyv[2]*dy[2]
            temp += dyv[3]*dy[3]
            temp += dyv[4]*dy[4]
            temp += dxv[0]*dx[0]
            temp += dxv[1]*dx[1]
            temp += dxv[2]*dx[2]
            temp += dxv[3]*dx[3]
            temp += dxv[4]*dx[4]
            temp += cv[0]*c[0]
            temp += cv[1]*c[1]
            // Integer division truncates toward zero, e.g. a weighted sum of -100 gives -2.
            temp /= sc // 重み係数の合計値でわる

            val alpha = pixels[index + 3]
            val lum = luminance(pixels[index], pixels[index + 1], pixels[index + 2], alpha).toInt() and 0xFF

            var newPixel: Byte = 0
            // 量子化と閾値処理
            if (lum + temp > threshold) {
                // The test is strictly greater, so lum 120 with temp 8 gives 128 and stays black
                // when the threshold is 128.
                newPixel = 255.toByte()
            } else {
                newPixel = 0.toByte()
            }

            // The error stored for this pixel further down is lum minus the chosen value, without
            // temp; e.g. lum 120 set to white stores -135. Clearing a transparent pixel does not
            // change it.
            pixels[index] = newPixel
            pixels[index + 1] = newPixel
            pixels[index + 2] = newPixel
            if (ignoreAlpha) {
                pixels[index + 3] = (255).toByte()
            } else {
                // With the default threshold 128, only alpha above 128 stays opaque; anything else
                // becomes fully transparent black.
                if ((alpha.toInt() and 0xFF) > (thresholdAlpha.toInt() and 0xFF)) {
                    pixels[index + 3] = (255).toByte()
                } else {
                    pixels[index] = 0
                    pixels[index + 1] = 0
                    pixels[index + 2] = 0
                    pixels[index + 3] = 0
                }
            }

            // 誤差の計算
            E[0][x] = lum - (newPixel.toInt() and 0xFF)

            index += 4
        }
        // Rows shift by cloning, so the next row's writes into E[0] cannot alter the saved rows.
        E[2] = E[1].clone()
        E[1] = E[0].clone()
    }

    val outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    outputBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels))
    return outputBitmap
}

/**
 * Builds a histogram of the per-pixel lightness values and returns one more than the first level
 * at which the running count passes half the pixel count.
 */
fun medianLuminance(pixels: ByteArray, width: Int, height: Int, stride: Int): Int {
    val histogram = IntArray(256) { 0 }
    for (index in 0 ..< stride * width * height step 4) {
        val alpha = pixels[index + 3]
        val lum = luminance(pixels[index], pixels[index + 1], pixels[index + 2], alpha).toInt() and 0xFF
        histogram[lum] += 1
    }
    val pixelCount = width * height
    var median = 0
    var medianCount = 0
    // Trace: four pixels all at level 100 leave the count at zero up to i = 99, where median
    // becomes 100; at i = 100 the count is 4 > 2, so the loop breaks and the result is 101. If all
    // pixels sit at 254 or 255, the loop ends with 254 and the result is 255.
    for (i in 0 ..< 254) {
        medianCount += histogram[i]
        if (medianCount > pixelCount / 2) {
            break
        }
        median = i + 1
    }
    if (median < 255) {
        median += 1
    }
    return median
}

/**
 * HSL の明度 (max + min) / 2 を求める
 */
internal fun luminance(r: Byte, g: Byte, b: Byte, a: Byte): Byte {
    // 透明な分だけ白に近づける
    val deltaa = 255 - (a.toInt() and 0xFF)
    // 255 を上限とする
    val r0 = min((r.toInt() and 0xFF) + deltaa, 255)
    val g0 = min((g.toInt() and 0xFF) + deltaa, 255)
    val b0 = min((b.toInt() and 0xFF) + deltaa, 255)
    // Example: r=200, g=100, b=0 with alpha 155 gives deltaa 100, then 255 (capped), 200 and 100,
    // so the result is (255+100)/2 = 177.
    val max0 = if (r0 >= g0)
        if (r0 >= b0) { r0 } else { b0 }
    else
        if (g0 >= b0) { g0 } else { b0 }
    val min0 = if (r0 < g0)
        if (r0 < b0) { r0 } else { b0 }
    else
        if (g0 < b0) { g0 } else { b0 }
    // Results above 127 wrap to negative bytes, which is why every caller masks with 0xFF.
    return ((max0 + min0) / 2).toByte()
}

/** The same for unsigned channel bytes, as DitherMethod reads them. */
internal fun luminance(r: UByte, g: UByte, b: UByte, a: UByte): UByte =
    luminance(r.toByte(), g.toByte(), b.toByte(), a.toByte()).toUByte()

/**
 * アスペクト比を維持したまま長い辺が指定サイズ以内におさまるようにする。
 */
fun Bitmap.scaleToFitLongSide(targetSize: Size): Bitmap? {
    val scale: Double
    // Only the long side is compared with its matching dimension field; e.g. 400x200 fitted to
    // width 100 gives scale 0.25 and 100x50.
    if (this.width >= this.height) {
        // 横長
        scale = targetSize.width.toDouble() / this.width
    } else {
        // 縦長
        scale = targetSize.height.toDouble() / this.height
    }
    // Sizes are truncated by toInt; any exception from createScaledBitmap, e.g. a side truncating
    // to zero, is logged and becomes null.
    try {
        return Bitmap.createScaledBitmap(this, (this.width * scale).toInt(), (this.height * scale).toInt(), true)
    } catch (e: Exception) {
        AppLogger.logger.log("createBitmapError: $e")
        return null
    }
}

/**
 * 指定サイズに変更。アスペクト比は無視する
 */
fun Bitmap.scaleToSize(dimension: Size): Bitmap? {
    // Each axis gets its own ratio, so the output sizes come from dimension width and height after
    // truncation.
    val scaleW: Double = dimension.width.toDouble() / this.width
    val scaleH: Double = dimension.height.toDouble() / this.height

    try {
        return Bitmap.createScaledBitmap(this, (this.width * scaleW).toInt(), (this.height * scaleH).toInt(), true)
    } catch (e: Exception) {
        AppLogger.logger.log("createBitmapError: $e")
        return null
    }
}

/** The same, called with the bitmap as the first argument (BarcodeObject, BorderObject). */
@JvmName("scaleBitmapToSize")
fun scaleToSize(bitmap: Bitmap, dimension: Size): Bitmap? = bitmap.scaleToSize(dimension)

/**
 * 指定サイズに変更。アスペクト比は無視する
 */
fun Bitmap.resizeBitmap(dimension: Size, filter: Boolean): Bitmap {
    val bmpDst = Bitmap.createBitmap(dimension.width.toInt(), dimension.height.toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmpDst)
    val paint = Paint().apply {
        isFilterBitmap = filter
    }
    // Despite its name, this rect is the destination: the whole source, selected by the null
    // source rect, is stretched over the full target, with filter switching on bitmap filtering.
    val src = Rect(0, 0, dimension.width.toInt(), dimension.height.toInt())
    canvas.drawBitmap(this, null, src, paint)
    return bmpDst
}

/** The same, called with the bitmap as the first argument (BarcodeObject, TextObjectBase). */
@JvmName("resizeBitmapTo")
fun resizeBitmap(bitmap: Bitmap, dimension: Size, filter: Boolean): Bitmap = bitmap.resizeBitmap(dimension, filter)

/**
 * 背景色を適用してフラット化する
 */
fun Bitmap.flattenOnColor(backgroundColor: Int): Bitmap {
    val newBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    with(Canvas(newBitmap)) {
        // Filling first and then drawing the receiver on top lets transparent areas take the
        // background colour in the ARGB_8888 result of the same size.
        drawColor(backgroundColor)
        drawBitmap(this@flattenOnColor, 0f, 0f, Paint())
    }
    return newBitmap
}

fun isBlackPixel(pixel: Int): Boolean {
    val alpha = Color.alpha(pixel)
    val red = Color.red(pixel)
    val green = Color.green(pixel)
    val blue = Color.blue(pixel)
    // Any non-zero alpha with all colour channels zero counts as black, e.g. 0x01000000 is black
    // but fully transparent 0x00000000 is not.
    return (alpha >= 1 && red == 0 && green == 0 && blue == 0)
}

/**
 * Bitmap から PNG画像を作成して Base64 エンコードした文字列を出力する
 */
fun Bitmap.toBase64Png(): String {
    val outputStream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value 100 has no effect.
    this.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    val bytes = outputStream.toByteArray()
    // Base64.DEFAULT inserts line breaks into the encoded text.
    val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
    return base64
}

/**
 * 切り出したBitmapをファイル保存する
 */
@Throws(IOException::class)
fun Bitmap.saveAsPng(context: Context, saveImage: Bitmap, filePath: String) {
    try {
        // FileOutputStream truncates an existing file at filePath; the data written is the
        // saveImage argument.
        FileOutputStream(filePath).use { fis ->
            saveImage.compress(Bitmap.CompressFormat.PNG, 100, fis)
            fis.flush()
        }
    } catch (e: IOException) {
        // The IOException is printed and then rethrown to the caller.
        e.printStackTrace()
        throw e
    }
}
