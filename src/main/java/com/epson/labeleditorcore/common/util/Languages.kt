/*
 * Maps the device's configured locales, in preference order, to a SupportedLanguage raw value,
 * falling back to en.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context

class Languages {
    fun defaultLanguage() = SupportedLanguage.en.rawValue
    fun preferredLanguage(context: Context): String {
        val locales = context.resources.configuration.locales
        val defaultLanguage = SupportedLanguage.en.rawValue

        if (locales.size() == 0) return defaultLanguage
        for (i in 0 until locales.size()) {
            val locale = locales[i]
            val language = locale.language
            val region = locale.country

            // Chinese and Portuguese match by region only; a locale such as zh-HK or pt-AO hits
            // neither branch, and the loop moves on to the next locale.
            if (language == "zh") {
                if (region == "TW") return SupportedLanguage.zhHant.rawValue
                if (region == "CN") return SupportedLanguage.zhHans.rawValue
            } else if (language == "pt") {
                if (region == "BR") return SupportedLanguage.la.rawValue
                if (region == "PT") return SupportedLanguage.pt.rawValue
            } else {
                // Other locales match on language code alone, so the first supported one in the
                // list wins.
                SupportedLanguage.fromRawValue(language)?.let {
                    return it.rawValue
                }
            }
        }
        return defaultLanguage
    }
}
