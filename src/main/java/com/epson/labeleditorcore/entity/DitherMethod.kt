/*
 * Converts a bitmap to a black-and-white image using the method named by the enum constant: a
 * single luminance threshold, a 4x4 ordered pattern from bayerMatrix, or error diffusion handed to
 * ditherBitmap. The first two methods copy the source to ARGB_8888 and load its pixels into a byte
 * array read as R, G, B, A per pixel. They rewrite each pixel in place and push the array into a
 * new bitmap, so the caller's image is never changed. The isOpaque flag decides whether pixels
 * keep full alpha or may become transparent.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Bitmap
import app.bitmap.bayerMatrix
import app.bitmap.ditherBitmap
import app.bitmap.luminance
import app.bitmap.medianLuminance
import java.nio.ByteBuffer

enum class DitherMethod {
    threshold,
    pattern,
    errdiff,
    ;

    /**
     * 指定イメージをディザリングしたイメージを取得する
     * @param image 対象イメージ
     * @param threshold 2値データに変換するしきい値(-1以下は対象イメージからおすすめの値を算出して使用)
     */
    fun getThresholdImage(image: Bitmap, threshold: Int = -1, isOpaque: Boolean = true): Bitmap {
        return when (this) {
            DitherMethod.threshold -> {
                val width = image.width
                val height = image.height
                val byteCount = width * 4 * height
                val copyImage = image.copy(Bitmap.Config.ARGB_8888, true)
                val buffer = ByteBuffer.allocate(copyImage.byteCount)
                copyImage.copyPixelsToBuffer(buffer)
                val imageByteArray = buffer.array()
                var thresholdValue = threshold
                // A negative threshold, including the default -1, is replaced by the median
                // luminance of the copied pixels, so each image gets its own cut point.
                if (thresholdValue < 0) {
                    thresholdValue = medianLuminance(imageByteArray, width, height, 4)
                }
                val thresholdByte = thresholdValue.toUByte()
                for (index in 0 until byteCount step 4) {
                    val r = imageByteArray[index + 0].toUByte()
                    val g = imageByteArray[index + 1].toUByte()
                    val b = imageByteArray[index + 2].toUByte()
                    val a = imageByteArray[index + 3].toUByte()
                    // Dark pixels become opaque black whatever their alpha; the byte -1 is 0xFF,
                    // which is 255 as an unsigned channel.
                    if (luminance(r, g, b, a) < thresholdByte) {
                        imageByteArray[index + 0] = 0
                        imageByteArray[index + 1] = 0
                        imageByteArray[index + 2] = 0
                        imageByteArray[index + 3] = -1
                    } else {
                        imageByteArray[index + 0] = -1
                        imageByteArray[index + 1] = -1
                        imageByteArray[index + 2] = -1
                        if (isOpaque) {
                            imageByteArray[index + 3] = -1
                        } else if (a > thresholdByte) {
                            imageByteArray[index + 3] = -1
                        } else {
                            // 透過部分は透明にする
                            imageByteArray[index + 0] = 0
                            imageByteArray[index + 1] = 0
                            imageByteArray[index + 2] = 0
                            imageByteArray[index + 3] = 0
                        }
                    }
                }
                val resultImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                resultImage.copyPixelsFromBuffer(ByteBuffer.wrap(imageByteArray))
                resultImage
            }

            DitherMethod.pattern -> {
                val width = image.width
                val height = image.height
                val lineBytes = width * 4
                val copyImage = image.copy(Bitmap.Config.ARGB_8888, true)
                val buffer = ByteBuffer.allocate(copyImage.byteCount)
                copyImage.copyPixelsToBuffer(buffer)
                val imageByteArray = buffer.array()
                for (y in 0 until height) {
                    // 下の行から順に処理する
                    var index = (height - y - 1) * lineBytes
                    for (x in 0 until width) {
                        val r = imageByteArray[index + 0].toUByte()
                        val g = imageByteArray[index + 1].toUByte()
                        val b = imageByteArray[index + 2].toUByte()
                        val a = imageByteArray[index + 3].toUByte()
                        val luminanceValue = luminance(r, g, b, a)
                        // 4x4のディザ行列からしきい値を取得する
                        val level = bayerMatrix[x % 4 + y % 4 * 4]
                        if (luminanceValue < level) {
                            imageByteArray[index + 0] = 0
                            imageByteArray[index + 1] = 0
                            imageByteArray[index + 2] = 0
                        } else {
                            imageByteArray[index + 0] = -1
                            imageByteArray[index + 1] = -1
                            imageByteArray[index + 2] = -1
                        }
                        if (isOpaque) {
                            imageByteArray[index + 3] = -1
                        } else if (a > level) {
                            imageByteArray[index + 3] = -1
                        } else {
                            // 透過部分は透明にする
                            imageByteArray[index + 0] = 0
                            imageByteArray[index + 1] = 0
                            imageByteArray[index + 2] = 0
                            imageByteArray[index + 3] = 0
                        }
                        index += 4
                    }
                }
                val resultImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                resultImage.copyPixelsFromBuffer(ByteBuffer.wrap(imageByteArray))
                resultImage
            }

            DitherMethod.errdiff -> {
                // Error diffusion is delegated whole, and threshold plays no part here.
                image.ditherBitmap(ignoreAlpha = isOpaque)
            }
        }
    }

}
