/*
 * Holds a text object's font name, size and style flags. It is built with defaults or from a
 * stored font style, clamped by validation and duplicated by copy.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1

/** フォント情報を保持するクラス
 */
class FontInfo : ValidationInterface {

    constructor() {
        fontName = "Default"
        fontSize = 20.0f
        bold = false
        italic = false
        underline = false
        invert = false
    }

    /**
     * Delegates to the defaults first; a missing bold, italic, underline or invert flag in the
     * stored style becomes false.
     */
    constructor(fontStyle: DocumentV1.Drawable.TextParts.TextProperty.FontStyle) : this() {
        fontName = fontStyle.fontName
        fontSize = fontStyle.fontSize
        bold = if (fontStyle.bold != null) {
            fontStyle.bold!!
        } else {
            false
        }
        italic = if (fontStyle.italic != null) {
            fontStyle.italic!!
        } else {
            false
        }
        underline = if (fontStyle.underline != null) {
            fontStyle.underline!!
        } else {
            false
        }
        invert = if (fontStyle.invert != null) {
            fontStyle.invert!!
        } else {
            false
        }
    }

    var fontName: String // フォント名
    var fontSize: Float // フォントサイズ
    var bold: Boolean = false // 太字
    var italic = false // 斜体
    var underline = false // 下線
    var invert = false // 白抜き

    /**
     * フォントサイズの範囲チェック(範囲外の場合は範囲内に補正する)
     * @return 範囲内の場合true
     */
    override fun validation(): Boolean {
        var result = true
        if (fontSize < 5.0f) {
            fontSize = 5.0f
            result = false
        }
        if (fontSize > 240.0f) {
            fontSize = 240.0f
            result = false
        }
        return result
    }

    /** オブジェクトコピー
     */
    fun copy(): FontInfo {
        val fontInfo = FontInfo()
        fontInfo.fontName = fontName
        fontInfo.fontSize = fontSize
        fontInfo.bold = bold
        fontInfo.italic = italic
        fontInfo.underline = underline
        fontInfo.invert = invert

        return fontInfo
    }
}
