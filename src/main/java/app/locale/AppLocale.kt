/*
 * Wraps a PlatformLocale as the app's language choice; equality, hashing and toString all use only
 * the language tag, so wrappers of different platform objects with one tag are equal.
 */
package app.locale

/**
 * アプリが利用する Locale（言語選択）を表現する
 */
class AppLocale(private val platformLocale: PlatformLocale) {

    val languageTag: String get() {
        return platformLocale.languageTag
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is AppLocale) return false
        if (this === other) return true
        return languageTag == other.languageTag
    }
    override fun hashCode(): Int {
        return languageTag.hashCode()
    }
    override fun toString(): String {
        return languageTag
    }

    companion object {}
}
