/*
 * Languages the app supports, each holding its locale tag. There is lookup by tag, a key for the
 * localized display name and the file name of its messages in assets.
 */
package com.epson.labeleditorcore.common.util

/**
 * アプリで対応している言語
 *
 */
enum class SupportedLanguage(val rawValue: String) {
	en("en"),
	fr("fr"),
	it("it"),
	de("de"),
	nl("nl"),
	es("es"),
	tr("tr"),
	pt("pt-PT"),
	ru("ru"),
	uk("uk"),
	la("pt-BR"),
	ko("ko"),
	zhHant("zh-Hant"),
	zhHans("zh-Hans"),
	th("th");

	companion object {
	    /**
         * @param rawValue 言語
         * @return アセット上のメッセージファイル名
         */
        fun convAssetsName(rawValue: String): String {
            // Only the pt-BR tag is remapped, to pt. Every other value, including pt-PT and
            // unknown strings, is returned unchanged.
            return if (rawValue == la.rawValue) {
                "pt"
            } else {
                rawValue
            }
        }

		/**
		 * Matches the tag, not the constant name, so "la" gives null while "pt-BR" gives la.
		 */
		fun fromRawValue(rawValue: String): SupportedLanguage? = SupportedLanguage.values().firstOrNull { it.rawValue == rawValue }
	}

	/**
	 * Gives a localized-string key, not display text itself.
	 */
	val localizedNameKey: String
		get() {
			return when (this) {
				en -> "language_english"
				fr -> "language_francais"
				it -> "language_italiano"
				de -> "language_german"
				nl -> "language_dutch"
				es -> "language_spanish"
				tr -> "language_turkish"
				pt -> "language_portuguese"
				ru -> "language_russian"
				uk -> "language_ukrainian"
				la -> "language_latinPortuguese"
				ko -> "language_korean"
				zhHant -> "language_chinese_traditional"
				zhHans -> "language_chinese_simplified"
				th -> "language_thai"
			}
		}
}
