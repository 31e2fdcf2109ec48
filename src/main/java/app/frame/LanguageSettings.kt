/*
 * Reads and saves the app's language by passing both calls straight to a PreferenceStore built
 * from the given context.
 */
package app.frame

import android.content.Context
import app.datastore.PreferenceStore
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.repository.PreferenceRepository

class LanguageSettings(context: Context) : LanguageSettingsProvider {
    val repository: PreferenceRepository

    init {
        // The store is built once per instance, so both methods share it.
        repository = PreferenceStore(context)
    }

    override fun language(): SupportedLanguage {
        return repository.language()
    }

    override fun setLanguage(language: SupportedLanguage) {
        repository.setLanguage(language)
    }
}
