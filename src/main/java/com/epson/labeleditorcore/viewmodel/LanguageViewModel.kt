/*
 * Holds the language choice for the language screen and keeps it across stops. onStop writes the
 * choice as Moshi JSON to private SharedPreferences, keyed by the class's simple name, and onStart
 * restores it over the value read from LanguageSettings. setLanguage commits the choice when an
 * alert is dismissed or the view returns home. onStart also points the shared ApplicationData
 * callbacks at this instance, so customUtiNotice and dismissAlert reach it only after onStart.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context

import androidx.lifecycle.SavedStateHandle

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.TapeLabel

import com.squareup.moshi.Moshi

import jsonadapter.SaveableAdapterFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.AppLogger

import app.frame.LanguageSettings
import app.frame.LanguageSettingsProvider

class LanguageViewModel(
    context:                Context,
    savedStateHandle:       SavedStateHandle,
    private val isNavigationActive: Published<Boolean>
) : ViewModelBase(context, savedStateHandle, navigationLink = NavigationLinks.Language) {
    /**
     * Supplies the initial language and receives the committed one.
     */
    private val languageUseCase: LanguageSettingsProvider = LanguageSettings(context)
    private var saveable = LanguageSaveable()

    /**
     * Starts from the language languageUseCase currently holds; onStart may replace it.
     */
    val selectedLanguage: Published<SupportedLanguage> = Published(languageUseCase.language(), didSet = null)

    override fun onStart() {
        // Repoints the shared callbacks; customUtiNotice and dismissAlert only forward through
        // them.
        ApplicationData.customUtiNoticeRefreshed =
            this@LanguageViewModel::customUtiNoticeLocal

        ApplicationData.dismissAlertRefreshed =
            this@LanguageViewModel::dismissAlertLocal

        // Restore the state stored by onStop under this class's simple name
        val instance = saveInstance
        val key = javaClass.simpleName
        val json = instance.context
            .getSharedPreferences("LabelEditorMobileSaveable", Context.MODE_PRIVATE)
            .getString(key, "")
        // Stays null on empty JSON or on a parse failure, which is only logged, so
        // selectedLanguage keeps its current value.
        var storedSaveable: LanguageSaveable? = null
        if (!json.isNullOrEmpty()) {
            val adapter = Moshi.Builder()
                .add(SaveableAdapterFactory())
                .build()
                .adapter(LanguageSaveable::class.java)
            try {
                storedSaveable = adapter.fromJson(json)
            } catch (e: Exception) {
                AppLogger.log(e.localizedMessage)
            }
        }

        storedSaveable?.let {
            it.selectedLanguage?.let { lang ->
                selectedLanguage.value = lang
            }
        }

        ApplicationData.fontReceived = true
    }

    override fun onStop() {
        // Copies the live choice into saveable so the JSON reflects it.
        saveable.selectedLanguage = selectedLanguage.value

        val instance = saveInstance
        val key = javaClass.simpleName
        val json = Moshi.Builder()
            .add(SaveableAdapterFactory())
            .build()
            .adapter(LanguageSaveable::class.java)
            .toJson(saveable)
        val editor = instance.context
            .getSharedPreferences("LabelEditorMobileSaveable", Context.MODE_PRIVATE)
            .edit()
        editor.putString(key, json)
        // apply writes asynchronously, so onStop returns before the write completes.
        editor.apply()
    }

    override fun completionUrl(tapeLabel: TapeLabel?) {
        // A null tapeLabel returns early, keeping the stored tapeLabel and skipping navigation.
        ApplicationData.tapeLabel = tapeLabel ?: return

        CoroutineScope(Dispatchers.Main).launch {
            backHomeView()
        }
    }

    override fun customUtiNotice(state: State) {
        ApplicationData.customUtiNoticeRefreshed(state)
    }

    override fun dismissAlert() {
        ApplicationData.dismissAlertRefreshed()
    }

    /**
     * Ignores state. backHomeView is dispatched to Main without waiting, so DiscardOk may reach
     * the Home view model before navigation happens.
     */
    private fun customUtiNoticeLocal(state: State) {
        CoroutineScope(Dispatchers.Main).launch {
            backHomeView()
        }
        sendCustomUtiState(State.DiscardOk, NavigationLinks.Home.viewModelName)
    }

    private fun dismissAlertLocal() {
        setLanguage()
    }

    /**
     * Commits the selection to languageUseCase; saveInstance is deleted only after that call returns.
     */
    private fun setLanguage() {
        languageUseCase.setLanguage(selectedLanguage.value)
        saveInstance.delete()
    }

    /**
     * Commits the language before clearing isNavigationActive; callers here launch it on the Main
     * dispatcher.
     */
    fun backHomeView() {
        setLanguage()
        isNavigationActive.value = false
    }
}
