/*
 * Tape-width codes convert in three directions: from a raw code with fromInt, to a width in
 * millimetres with mm(), and from millimetres with fromMM. The directions do not round-trip
 * exactly. Normal_50mm.mm() is 50, but fromMM(50.0) gives Normal_New50mm, and Cable widths come
 * back as Normal widths.
 */
package com.epson.labeleditorcore.entity

enum class LWPrintTapeWidthEnum(val rawValue: Int) {
    None(0),
    Normal_4mm(1),
    Normal_6mm(2),
    Normal_9mm(3),
    Normal_12mm(4),
    Normal_18mm(5),
    Normal_24mm(6),
    Normal_36mm(7),

    Cable_24mm(8),
    Cable_36mm(9),

    Normal_50mm(10),
    Normal_100mm(11),
    Normal_New50mm(12),

    /**
     * This case shares rawValue 12 with Normal_New50mm. Because fromInt returns the first match,
     * fromInt(12) always gives Normal_New50mm.
     */
    TAPE_WIDTH_END(12),
    Unknown(-1);

    fun mm(): Double {
        return when (this) {
            Normal_4mm -> 4
            Normal_6mm -> 6
            Normal_9mm -> 9
            Normal_12mm -> 12
            Normal_18mm -> 18
            Normal_24mm, Cable_24mm -> 24
            Normal_36mm, Cable_36mm -> 36
            Normal_50mm, Normal_New50mm -> 50
            Normal_100mm -> 100
            else -> 0
        }.toDouble()
    }

    companion object {
        fun fromInt(index: Int): LWPrintTapeWidthEnum {
            values().forEach {
                if (it.rawValue == index) return it
            }
            // An unmatched code gives None, while an unmatched width in fromMM gives Unknown.
            return None
        }

        fun fromMM(mm: Double):  LWPrintTapeWidthEnum {
            // The fraction is truncated before matching, so 4.9 becomes 4, giving Normal_4mm, and
            // 3.9 becomes 3, giving Unknown.
            return when (mm.toInt()) {
                4 -> Normal_4mm
                6 -> Normal_6mm
                9 -> Normal_9mm
                12 -> Normal_12mm
                18 -> Normal_18mm
                24 -> Normal_24mm
                36 -> Normal_36mm
                50 -> Normal_New50mm
                100 -> Normal_100mm
                else -> Unknown
            }
        }
    }
}
