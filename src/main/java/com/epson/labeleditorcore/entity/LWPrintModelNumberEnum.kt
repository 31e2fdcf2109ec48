/*
 * Maps integer printer model codes to constants; fromInt scans values() and falls back to OK600P
 * when no rawValue matches.
 */
package com.epson.labeleditorcore.entity

enum class LWPrintModelNumberEnum(val rawValue: Int) {
    LW1000P(1000),
    LW600P(1001),
    OK1000P(1100),
    OK600P(1101),
    LWPX800(1200),
    LWPX400(1201),
    LWC410(1300),
    LWC610(1301),
    LWZ710(1400),
    LWZ5000(1500),
    LWZ5010(1501),
    MP100(10000);

    companion object {
        fun fromInt(index: Int): LWPrintModelNumberEnum = values().firstOrNull() { it.rawValue == index } ?: OK600P
    }
}
