/*
 * Maps integer speed codes to constants; fromInt returns HighSpeed for any unmatched code.
 */
package com.epson.labeleditorcore.entity

enum class LWPrintPrintSpeedEnum(val rawValue: Int) {
    HighSpeed(0),
    LowSpeed(1),
    MiddleSpeed(2);

    companion object {
        fun fromInt(index: Int): LWPrintPrintSpeedEnum = values().firstOrNull() { it.rawValue == index } ?: HighSpeed
    }
}
