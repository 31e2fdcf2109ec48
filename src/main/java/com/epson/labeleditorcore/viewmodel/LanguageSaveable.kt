/*
 * Holds the language screen's persisted choice; null means none is stored.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.common.util.SupportedLanguage

class LanguageSaveable : Saveable() {
    var selectedLanguage: SupportedLanguage? = null
}
