package com.epson.labeleditorcore.common.util

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.datastore.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// Job 14: once the licence is agreed, each of the 15 languages chosen in the settings is the
// app's language and finds its localized texts in assets (FileUtil.readFromLocalizedFile).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageSettingTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun eachChosenLanguageFindsItsTexts() {
        val store = PreferenceStore(context)
        store.setLicenseAgree(true)
        assertEquals(15, SupportedLanguage.values().size)
        for (language in SupportedLanguage.values()) {
            store.setLanguage(language)
            assertEquals(language, PreferenceStore(context).language())
            assertTrue(language.name, FileUtil.readFromLocalizedFile("License", context).startsWith("License"))
        }
    }

    // Before the licence is agreed a saved language is ignored and the device locales decide:
    // Chinese and Portuguese by region, a region that matches neither moves on to the next locale,
    // others by language, and English when none is supported.
    @Test
    fun deviceLocalesDecideBeforeTheLicence() {
        PreferenceStore(context).apply { setLicenseAgree(false); setLanguage(SupportedLanguage.fr) }
        val cases = listOf("zh-rTW" to SupportedLanguage.zhHant, "pt-rBR" to SupportedLanguage.la,
            "pt-rPT" to SupportedLanguage.pt, "de-rAT" to SupportedLanguage.de, "ja-rJP" to SupportedLanguage.en)
        for ((qualifier, expected) in cases) {
            RuntimeEnvironment.setQualifiers(qualifier)
            assertEquals(qualifier, expected, PreferenceStore(context).language())
            assertTrue(qualifier, FileUtil.readFromLocalizedFile("License", context).isNotEmpty())
        }
        val config = context.resources.configuration
        config.setLocales(android.os.LocaleList.forLanguageTags("zh-HK,ko-KR"))
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        assertEquals(SupportedLanguage.ko, PreferenceStore(context).language())
    }
}
