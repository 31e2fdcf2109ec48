package app.frame

import com.epson.labeleditorcore.common.util.SupportedLanguage

/** Reads and saves the language the user picked for the app; LanguageSettings implements it. */
interface LanguageSettingsProvider {
    fun language(): SupportedLanguage
    fun setLanguage(language: SupportedLanguage)
}
