/*
 * Abstracts a platform locale down to the language tag the app reads.
 */
package app.locale

/**
 * プラットフォームが持つ Locale を表現する
 */
interface PlatformLocale {
    val languageTag: String
}
