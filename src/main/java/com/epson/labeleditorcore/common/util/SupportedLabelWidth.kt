/*
 * Label tape widths in millimetres, with lookup by number and a matching inch caption.
 */
package com.epson.labeleditorcore.common.util

enum class SupportedLabelWidth(val rawValue: Int) {
	/** 4mm(1/6inch) */	
	MM4(4),
	/** 6mm(1/4inch)  */
	MM6(6),
	/** 9mm(3/8inch) */
	MM9(9),
	/** 12mm(1/2inch) */
	MM12(12),
	/** 18mm(3/4inch) */
	MM18(18),
	/** 24mm(1inch) */
	MM24(24),
	/** 36mm(1.5inch) */
	MM36(36),
	/** 50mm(2inch) */
	MM50(50);

	companion object {
		/**
		 * Returns null for any width not listed, for example 5.
		 */
		fun fromRawValue(rawValue: Int): SupportedLabelWidth? = SupportedLabelWidth.values().firstOrNull { it.rawValue == rawValue }
	}

	/**
	 * Gives only the inch fraction text, without a unit sign, as in "1-1/2" for MM36.
	 */
	val inchCaption: String
		get() {
			return when (this) {
				MM4 -> "1/6"
				MM6 -> "1/4"
				MM9 -> "3/8"
				MM12 -> "1/2"
				MM18 -> "3/4"
				MM24 -> "1"
				MM36 -> "1-1/2"
				MM50 -> "2"
			}
		}
}
