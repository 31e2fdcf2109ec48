/*
 * Callback that stores its fixed language into the view model's selectedLanguage state when
 * invoked; nothing else is applied here.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.viewmodel.LanguageViewModel

class SelectLanguageAction(
    private val viewModel: LanguageViewModel,
    private val language: SupportedLanguage
) : () -> Unit {
    override fun invoke() {
        viewModel.selectedLanguage.value = language
    }
}
