/*
 * Lists the two border drawing modes, repeat and expand, each paired with its string key.
 */
package com.epson.labeleditorcore.entity

import com.squareup.moshi.Json

//---------------------------------------------------------------------------------
/**
 * ボーダー設定値＞描画モード列挙型
 */
enum class BorderDrawMode(val key: String) {
    @Json(name = "repeat")
    repeatMode("repeat"),

    @Json(name = "expand")
    expandMode("expand");
}
