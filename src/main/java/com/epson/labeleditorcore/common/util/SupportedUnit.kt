/*
 * Display units for lengths that are stored in millimetres, with lookup by symbol and a key for
 * the localized unit name.
 */
package com.epson.labeleditorcore.common.util

enum class SupportedUnit(val rawValue: String) {
	mm("mm"),
	inch("\u02ba");

	companion object {
		fun fromRawValue(rawValue: String): SupportedUnit? = SupportedUnit.values().firstOrNull { it.rawValue == rawValue }
		// The unit the device's locale prefers: inch in the US, mm elsewhere.
		fun fromContext(context: android.content.Context): SupportedUnit? = fromRawValue(LabelUnit().preferredUnit(context))
		fun defaultUnit(): SupportedUnit? = fromRawValue(LabelUnit().defaultUnit())
	}

	/**
	 * The input is always in millimetres: mm returns it unchanged, and inch passes it to
	 * UnitUtil.MMToIn.
	 */
	fun convert(valueMM: Double): Double {
		return when (this) {
			mm -> valueMM
			inch -> UnitUtil.MMToIn(valueMM)
		}
	}

    /** Localizedな単位文字列のキーを取得する */
	val unitNameKey: String
		get() {
			return when (this) {
				mm -> "setting_menu_unit_mm"
				inch -> "setting_menu_unit_inch"
			}
		}
}
