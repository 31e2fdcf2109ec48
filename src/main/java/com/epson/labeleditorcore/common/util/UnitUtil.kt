/*
 * Converts lengths between millimetres, inches, points and pixels, using 25.4 mm per inch and
 * 0.3528 mm per point. Pixel conversions take a dpi value and always go through inches, so the
 * point and millimetre paths chain through the inch helpers.
 */
package com.epson.labeleditorcore.common.util

/** ## UnitUtil
 * 単位変換のサポートクラス
 *
 */
class UnitUtil {

    companion object {
        /** mmをインチに変換する
         * @param mm 変換するmm値
         * @return インチの値
         */
        fun MMToIn(mm: Double): Double {
            // Returning zero directly gives the same 0.0 that the division would.
            if (mm == 0.0) {
                return mm
            }
            return mm / 25.4f
        }

        /** mmをポイントに変換する
         * @param mm 変換するmm値
         * @return ポイントの値
         */
        fun MMToPoint(mm: Double): Double = mm / 0.3528f

        /** mmをピクセルに変換する
         * @param mm 変換するmm値
         * @param dpi 1インチあたりのpixel数
         * @return ピクセルの値
         */
        fun MMToPixel(mm: Double, dpi: Double): Double = MMToIn(mm) * dpi

        // Label parts pass their Float millimetre sizes directly.
        fun MMToPixel(mm: Float, dpi: Double): Double = MMToPixel(mm.toDouble(), dpi)

        /** インチをmmに変換する
         * @param inch 変換するインチ値
         * @return mmの値
         */
        fun inToMM(inch: Double): Double = inch * 25.4f

        /** インチをピクセルに変換する
         * @param inch 変換するインチ値
         * @param dpi 1インチあたりのpixel数
         * @return ピクセルの値
         */
        fun inToPixel(inch: Float, dpi: Double): Double = inch * dpi

        /** ピクセルをインチに変換する
         * @param pixel 変換するピクセル値
         * @param dpi 1インチあたりのpixel数
         * @return インチの値
         */
        fun pixelToIn(pixel: Double, dpi: Double): Double {
            // The early return means zero pixels gives 0.0 even when dpi is 0, where 0.0 / 0.0
            // would be NaN; a nonzero pixel with dpi 0 still divides to Infinity.
            if (pixel == 0.0) {
                return pixel
            }
            return (pixel.toDouble() / dpi)
        }

        /** ピクセルをmmに変換する
         * @param pixel 変換するピクセル値
         * @param dpi 1インチあたりのpixel数
         * @return mmの値
         */
        fun pixelToMM(pixel: Double, dpi: Double): Double {
            // 300 px at 300 dpi is 1 inch, which becomes about 25.4 mm.
            return inToMM(pixelToIn(pixel, dpi))
        }

        // Gesture and drawing code passes its Float pixel amounts directly.
        fun pixelToMM(pixel: Float, dpi: Double): Double = pixelToMM(pixel.toDouble(), dpi)

        /** ポイントをmmに変換する
         * @param point 変換するポイント値
         * @return mmの値
         */
        fun pointToMM(point: Double): Double {
            return point * 0.3528f
        }

        /** ポイントをピクセルに変換する
         * @param point 変換するポイント値
         * @param dpi 1インチあたりのpixel数
         * @return ピクセルの値
         */
        fun pointToPixel(point: Double, dpi: Double): Double {
            // The value goes point to mm to inch to pixel: 72 pt is about 25.40 mm, about 1 inch,
            // so at 300 dpi it gives about 300 pixels.
            return MMToPixel(pointToMM(point), dpi)
        }
    }
}
