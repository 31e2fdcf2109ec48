/*
 * Lists the two border drawing modes, repeat and expand, each paired with its string key.
 */
package com.epson.labeleditorcore.entity

import w8.e_2

//---------------------------------------------------------------------------------
/**
 * ボーダー設定値＞描画モード列挙型
 */
enum class BorderDrawMode(val key: String) {
    @e_2(name = "repeat")
    repeatMode("repeat"),

    @e_2(name = "expand")
    expandMode("expand");
}
