/*
 * Describes the input rules for one 1D barcode type: its digit count, minimum and maximum numbers,
 * whether a check digit applies and whether that can be changed, and which characters may be
 * entered. CharaType groups the barcode types by allowed characters and picks the Compose
 * KeyboardOptions used for typing that data.
 */
package com.epson.labeleditorcore.usecase

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

///////////////////////////////////////////////////////////////////
///  @brief バーコードのデータクラス
///////////////////////////////////////////////////////////////////
data class BarcodeData(
    val typeName: Barcode1dLabelParts.Barcode1dType,    //種類
    val digitsNumber: Int,           //桁数
    val minNumber: Int,             //最小値
    val maxNumber: Int,             //最大値
    val maxNumberCheckDigit: Int,
    val charaType: CharaType,       //入力文字
    val checkDigit: Boolean,        //チェックデジットの有無
    val checkDigitSetting: Boolean  //チェックデジット有無設定可不可
){
    ///////////////////////////////////////////////////////////////////
    ///  入力可能な文字列
    ///////////////////////////////////////////////////////////////////
    enum class CharaType {
        /*
            "JAN13", "JAN8", "UPCA",
            "UPCE", "NWDIGIT","NWCHECKSWDIGIT"(ITFの偶数設定のみ)
         */
        NUMBER,

        /*
            アルファベット大文字大文字, 数字、スペース、記号(- , .  $  /  +  %)
            "ASCII39"(1～43)
            "NRWCODE"(1～42)
         */
        CODE39,
        /*
            "ASCII128"や"GS1-128"
            0x20 ～ 0x7E まで（半角英数＋記号）
         */
        CODE128,
        /*
            "NWCRDIGIT"   半角数字と -,.,$,/,+の6つの記号、ガードパターンに大文字の(A,B,C,D)
            "ASCIICODABAR"(1～41)
         */
        CODABAR;

        ///////////////////////////////////////////////////////////////////
        ///  キーボードの状態を取得
        ///////////////////////////////////////////////////////////////////
        fun getKeyboardType(): KeyboardOptions {
            // NUMBER gets the numeric keyboard and CODE128, whose range is printable ASCII from
            // 0x20 to 0x7E, gets the ASCII keyboard. CODE39 and CODABAR fall through to
            // KeyboardOptions.Default, so the keyboard type does not narrow their characters.
            return when (this) {
                NUMBER -> KeyboardOptions(keyboardType = KeyboardType.Number)
                CODE128 -> KeyboardOptions(keyboardType = KeyboardType.Ascii)
                else->KeyboardOptions.Default
            }
        }
    }
}
