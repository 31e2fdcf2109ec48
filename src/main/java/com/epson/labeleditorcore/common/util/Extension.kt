/*
 * Asset file suffixes, each including its leading dot.
 */
package com.epson.labeleditorcore.common.util

enum class Extension(val rawValue: String) {
    txt(".txt"),
    png(".png"),
    jpg(".jpg"),
    plist(".plist"),
    strings(".strings"),
    lproj(".lproj"),
    bmp(".bmp")
    ;
}
