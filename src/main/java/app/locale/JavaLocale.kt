/*
 * Adapts java.util.Locale to PlatformLocale by exposing its BCP 47 language tag.
 */
package app.locale

import java.util.Locale

class JavaLocale(val locale: Locale): PlatformLocale {
    override val languageTag: String get() {
        return locale.toLanguageTag()
    }
}
