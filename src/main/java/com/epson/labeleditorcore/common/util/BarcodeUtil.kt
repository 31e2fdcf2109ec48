/*
 * Builds barcode contents: check-digit methods append a computed digit or character to the entered
 * value, and restriction methods filter or pass through entered text per symbology.
 * getCheckDigitValue holds the weighted mod-10 rule. The ITF and UPC-E methods reshape their input
 * and delegate to it, while Codabar and Code39 sum positions in their own character tables. All
 * methods are stateless members of the companion object.
 */
package com.epson.labeleditorcore.common.util

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.DatamatrixShape
import app.text.TextUtils2 as TextUtils

class BarcodeUtil {

    companion object {

        /**
         * Weights are counted from the right, because each 1-based index's parity is compared with
         * the length's: the last digit is weighted 3, the one before it 1, and so on. E.g.
         * "12345": 3+2+9+4+15 = 33, and 10 - 3 = 7, giving "123457". A non-digit returns an empty
         * string, and an empty value gives "0".
         */
        fun getCheckDigitValue(barcodeValue: String, isCheckDigitOnly: Boolean = false): String {
            var value = 0
            for (index in 1..barcodeValue.length) {
                value += (barcodeValue.substring(index - 1, index).toIntOrNull() ?: return "") *
                        (if (index % 2 != 0 && barcodeValue.length % 2 != 0 ||
                            index % 2 == 0 && barcodeValue.length % 2 == 0) 3 else 1)
            }
            // A sum already divisible by 10 yields 0, not 10, which keeps the check digit a single
            // character.
            value = (value % 10).let { if (it != 0) 10 - it else it }
            return if (isCheckDigitOnly) "$value" else "$barcodeValue$value"
        }

        fun getITFCheckDigitValue(barcodeValue: String): String {
            // Prefixing 0 to an even-length value makes the result, value plus check digit, even
            // in length. Weights are right-aligned, so the pad doesn't change the digit: "1234"
            // becomes "012348".
            val value = (if (barcodeValue.length % 2 != 0) barcodeValue else "0$barcodeValue")
            return getCheckDigitValue(value)
        }

        /**
         * Expects a six-digit value. After the leading 0 is added, the last digit picks how zeros
         * expand the seven characters into 11 digits, and only that expansion's check digit is
         * appended to input. E.g. "123456" expands to "01234500006", whose sum is 45, so the check
         * digit is 5 and the result is "01234565".
         */
        fun getUPCECheckDigitValue(barcodeValue: String): String {
            val input = "0$barcodeValue"
            val subStr7 = input.substring(input.length - 1, input.length)
            val subStr7Int = subStr7.toIntOrNull() ?: return ""
            val checkDigit: String

            when (subStr7Int) {
                in 0..2 -> {
                    val subStr = input.substring(0, 3) + "$subStr7" + "0000" +
                            input.substring(3, 6)
                    checkDigit = getCheckDigitValue(subStr, true)
                }
                3, 4 -> {
                    val index = if (subStr7Int == 3) 4 else 5
                    val subStr = StringBuilder().apply {
                        append(input.substring(0, index))
                        append("00000")
                        append(input.substring(index, 6))
                    }.toString()
                    checkDigit = getCheckDigitValue(subStr, true)
                }
                in 5..9 -> {
                    val subStr = StringBuilder().apply {
                        append(input.substring(0, 6))
                        append("0000")
                        append(input.substring(6, 7))
                    }.toString()
                    checkDigit = getCheckDigitValue(subStr, true)
                }
                else -> return ""
            }
            return input + checkDigit
        }

        fun getQRCodeRestrictionValue(value: String) = value

        /**
         * Takes the same flag as the Codabar and Code39 filters, with only the ten digits as its
         * set.
         */
        fun getNumberRestrictionValue(value: String) =
            TextUtils.removeCharacters(value, "0123456789", true)

        /**
         * Code128はバーコード値をそのまま返す。
         * @param barcodeValue バーコード値
         * @return バーコード値
         */
        fun getCode128CheckDigitValue(barcodeValue: String): String {
            return barcodeValue
        }

        /**
         * codabarチェックデジットを計算し、プリフィクス、サフィックスをつけて返す。
         * @param barcodeValue バーコードの値
         * @param startCode プリフィクスの値
         * @param stopCode サフィックスの値
         * @return 各文字付きのcodabarのチェックデジット付きバーコード値
         */
        @Suppress("NestedBlockDepth")
        fun getCodabarCheckDigitValue(
            barcodeValue: String,
            startCode: String,
            stopCode: String
        ): String {
            // getCheckDigitValueのように数字で計算する
            // バーコード値とコード情報から計算したチェックデジットの値
            // 0～15の範囲内
            var calculate = 0

            // コード情報から計算
            val systemChar = "0123456789-$:/.+"
            val charsStr = Constants.DefaultStyles.labelLetters

            // The sum adds the start code's position in labelLetters plus 32, the stop code's
            // position there, and each value character's position in systemChar. The check
            // character is the one that brings the sum to a multiple of 16. E.g. start at 0, stop
            // at 1, value "12": 32+1+1+2 = 36, 36 % 16 = 4, and 16 - 4 = 12, so ':' goes before
            // the stop code.
            var startPosition = charsStr.indexOf(startCode)
            if (startPosition >= 0) {
                startPosition += 32 // マジックナンバー
                calculate += startPosition
                val stopPosition = charsStr.indexOf(stopCode)
                if (stopPosition >= 0) {
                    calculate += stopPosition

                    // バーコード値からチェックデジットを計算
                    // マジックナンバー
                    var sub2Int: Int
                    for (index in 1..barcodeValue.length) {
                        val sub = barcodeValue.substring(index - 1, index)
                        sub2Int = systemChar.indexOf(sub)
                        calculate += sub2Int
                    }
                    // マジックナンバー
                    val mod = calculate % 16
                    if (mod != 0) {
                        // マジックナンバー
                        calculate = 16 - mod
                    } else {
                        calculate = 0
                    }
                } else {
                    return ""
                }
            } else {
                return ""
            }

            val checkDigit = systemChar.substring(calculate, calculate + 1)
            val result = StringBuilder().apply {
                append(startCode)
                append(barcodeValue)
                append(checkDigit)
                append(stopCode)
            }.toString()
            return result
        }

        /**
         * バーコードの文字コードを計算し、チェックデジットを末尾に付けて返す。
         * @param barcodeValue バーコードの値
         * @return チェックデジット付きのバーコード値
         */
        fun getCode39CheckDigitValue(barcodeValue: String): String {
            val list = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%"
            val listSize = list.length
            // 計算の初期化
            var calculate = 0
            var sub: String
            for (index in 1..barcodeValue.length) {
                sub = barcodeValue.substring(index - 1, index)

                val listIndex = list.indexOf(sub)
                if (listIndex >= 0) {
                    calculate += listIndex
                } else {
                    return ""
                }
            }

            // The remainder modulo the 43-character table picks the check character: "A1" sums 10
            // + 1 = 11, giving "A1B". Lower-case letters aren't in the table, so they return an
            // empty string.
            calculate %= listSize
            sub = list.substring(calculate, calculate + 1)
            return barcodeValue + sub
        }

        /**
         * Filters in two passes: first the 0x00–0x7F range with the flag true, as the other
         * filters pass their allowed sets, then a newline with the flag false.
         */
        fun getCode128RestrictionValue(value: String) =
            TextUtils.removeCharacters(TextUtils.removeCharacters(value, "\\x00-\\x7F", true), "\n", false)

        /**
         * 数字+記号以外の文字を削除
         * @param value バーコード値
         * @return 修正済みバーコード値
         */
        fun getCodabarRestrictionValue(value: String): String {
            // Same 16 characters as systemChar in getCodabarCheckDigitValue.
            return TextUtils.removeCharacters(value, "-+0123456789$:/.", true)
        }

        /**
         * Alpha Numeric+スペース+記号以外の文字を削除
         * (小文字は入力不可とする)
         * @param value バーコード値
         * @return 修正済みバーコード値
         */
        fun getCode39RestrictionValue(value: String): String {
            // Same 43 characters as the table in getCode39CheckDigitValue.
            return TextUtils.removeCharacters(value, "-+0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ. $/%", true)
        }

        /**
         * 値をそのまま返す
         * @param value コンテンツの値
         * @param model 指定のモデル
         * @return 値
         */
        @Suppress("UNUSED_PARAMETER")
        fun getDataMatrixRestrictionValue(value: String, model: DatamatrixShape): String {
            return value
        }
    }
}
