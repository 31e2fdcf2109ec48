package com.epson.labeleditorcore.common.util

import android.app.Application
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import app.datastore.PreferenceStore
import com.epson.labeleditorcore.launchAgreedApp
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Job 14: once the licence is agreed, the language tapped on the Language screen of the settings
// is the app's language, and Home's texts follow it; each of the 15 finds its own localized texts
// in assets (FileUtil.readFromLocalizedFile).
@RunWith(RobolectricTestRunner::class)
class LanguageSettingTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h800dp")
    fun aTappedLanguageIsTheAppsLanguage() {
        launchAgreedApp().use { scenario ->
            compose.waitUntil(20_000) { idle(); compose.onAllNodes(hasText("New Label")).fetchSemanticsNodes().isNotEmpty() }
            // The settings drawer opens from the menu icon at the right end of the title bar.
            compose.onRoot().performTouchInput { click(Offset(width - 23f, 22f)) }; idle()
            compose.onNode(hasText("Language", ignoreCase = true)).performClick(); idle()
            compose.onNode(hasText("Deutsch")).performScrollTo().performClick(); idle()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; idle()
            // Home's texts are German now.
            compose.waitUntil(20_000) { idle(); compose.onAllNodes(hasText("Neues Etikett")).fetchSemanticsNodes().isNotEmpty() }
        }
        assertEquals(SupportedLanguage.de, PreferenceStore(context).language())
    }

    @Test
    @Config(application = Application::class)
    fun eachChosenLanguageFindsItsTexts() {
        val store = PreferenceStore(context)
        store.setLicenseAgree(true)
        assertEquals(15, SupportedLanguage.values().size)
        val texts = SupportedLanguage.values().map { language ->
            store.setLanguage(language)
            assertEquals(language, PreferenceStore(context).language())
            FileUtil.readFromLocalizedFile("License", context)
        }
        // Each language's own licence text: fifteen different ones.
        assertEquals(15, texts.toSet().size)
    }

    // Before the licence is agreed a saved language is ignored and the device locales decide:
    // Chinese and Portuguese by region, a region that matches neither moves on to the next locale,
    // others by language, and English when none is supported.
    @Test
    @Config(application = Application::class)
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

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }
}
