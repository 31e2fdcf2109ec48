/*
 * Hosts the label editor's Compose screens and routes files opened with the app into them.
 * onCreate picks the screen to restore or resets navigation, writes default print preferences on
 * first launch, prepares the history folders, starts the print service and builds the font list.
 * The Compose content is set only in onPrintServiceBound; ComposeView then builds the navigation
 * graph, jumps to the restored screen and handles the launch intent. handleIntent, reached from
 * ComposeView or onNewIntent, sends font URIs to receiveFont and every other URI to
 * receiveLabelFile. All of these share state through ApplicationData and the
 * "LabelEditorMobilePreference" preferences.
 */
package com.epson.labeleditorcore

import app.ui.showFontStatus
import kotlinx.coroutines.Dispatchers
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.compose.rememberNavController
import app.datastore.LabelPrinterRepository
import app.datastore.PreferenceStore
import app.datastore.PrinterManager
import app.datastore.StateUriPair
import app.font2.FontManager
import logging.AppLogger
import app.print.PrintNavGraph
import app.print.PrintServiceActivity
import app.printer.error.PrintError
import app.text.getFileName
import app.surface.ThemedSurface
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.customview.FontReceiveState
import com.epson.labeleditorcore.common.util.Utils
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintStatusError
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.labeleditorcore.viewmodel.SaveInstance
import com.google.firebase.analytics.FirebaseAnalytics
import app.printer.PrinterDataLoader
import java.io.File
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivity : PrintServiceActivity() {

    /**
     * Assigned inside ComposeView, so reading it before the first composition throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeViewModel: HomeViewModel
    /**
     * Screen to reopen after the activity is recreated. It stays null on a fresh start, because it
     * is set only when a saved state bundle exists.
     */
    var navigationLink: NavigationLinks? = null
    /**
     * Set to true only on recreation. handleIntent then ignores the launch intent's URI, so the
     * same file is not imported twice, while URIs from onNewIntent are still handled.
     */
    var savedStateRestored: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when "SendLog" was never written, so the executor only receives a value the
        // user actually stored; contains() tells an absent key apart from a stored false.
        var printLogErrorSpy :Boolean? = null
        val mSettings = getSharedPreferences(
            "LabelEditorMobilePreference",
            Activity.MODE_PRIVATE
        )
        val mEditor = mSettings.edit()
        if(mSettings.contains("SendLog")) {
            printLogErrorSpy = mSettings.getBoolean("SendLog", false)
        }
        printLogErrorSpy?.let {
            // hands the stored SendLog setting to the analytics client
            FirebaseAnalytics.getInstance(applicationContext).setAnalyticsCollectionEnabled(it)
        }

        if (savedInstanceState != null) {
            AppLogger.logger.log("savedInstanceState?.also")
            navigationLink = ApplicationData.currentNavigation
            // Screens that cannot be reopened on their own are remapped. For example, Scan and
            // PartsPreview always become LabelEdit, and PrinterConnect becomes PrinterSetting when
            // the default is Home or LabelEdit when the default is LabelEdit. PrintPreview and
            // PrinterSetting fall back only when the default screen is LabelEdit.
            navigationLink = when {
                navigationLink == NavigationLinks.Scan -> {
                    NavigationLinks.LabelEdit
                }
                navigationLink == NavigationLinks.PrintPreview && ApplicationData.defaultNavigation == NavigationLinks.LabelEdit -> {
                    NavigationLinks.LabelEdit
                }
                navigationLink == NavigationLinks.PrinterSetting && ApplicationData.defaultNavigation == NavigationLinks.LabelEdit -> {
                    NavigationLinks.LabelEdit
                }
                navigationLink == NavigationLinks.PartsPreview -> {
                    NavigationLinks.LabelEdit
                }
                navigationLink == NavigationLinks.PrinterConnect && ApplicationData.defaultNavigation == NavigationLinks.Home -> {
                    NavigationLinks.PrinterSetting
                }
                navigationLink == NavigationLinks.PrinterConnect && ApplicationData.defaultNavigation == NavigationLinks.LabelEdit -> {
                    NavigationLinks.LabelEdit
                }
                else -> {
                    navigationLink
                }
            }
            // Clears the done flag of the restored screen, so its holder state reads as not
            // finished.
            when (navigationLink) {
                NavigationLinks.PrinterSetting -> {
                    ApplicationData.labelStateHolder.printerSettingDone = false
                }
                NavigationLinks.PrintPreview -> {
                    ApplicationData.labelStateHolder.printPreviewDone = false
                }
                else -> {}
            }
            savedStateRestored = true
        }

        // Fresh start: saved instances are deleted and both the current and default navigation go
        // back to Home; a label file waits for this start's screen (fontReceived), not a closed one's.
        if (savedInstanceState == null) {
            SaveInstance.deleteAll(this)
            ApplicationData.fontReceived = false
            ApplicationData.currentNavigation = NavigationLinks.Home
            ApplicationData.defaultNavigation = NavigationLinks.Home
        }

        AppLogger.logger.log("onCreate: savedNavigationLink: $navigationLink ")

        if (ApplicationData.printerInfo != null) {
            AppLogger.logger.log("onCreate: bonjourName: ${ApplicationData.printerInfo!!.bonjourName}")
        }

        Constants.VERSION = Utils.getVersionName(this)
        val settings = PreferenceStore(this)
        // A null value means the key was never written, which the code treats as the first launch;
        // the "" default is never returned because contains() has already confirmed the key
        // exists.
        val mAppVersion: String? =
            if (!settings.preferences.contains("AppVersion")) null
            else settings.preferences.getString("AppVersion", "")
        // First-launch defaults: 12 mm tape, one copy, density 0, tape cut on, half cut and speed
        // off, count 0, margin 1.0.
        if (mAppVersion == null) {
            settings.printLogUuid()
            settings.editor.putString("AppVersion", Constants.VERSION)
            settings.editor.apply()

            settings.setPrinterTapeWidth(LWPrintTapeWidthEnum.fromMM(12.0))
            settings.setPrinterTapeKind(TapeKind.tape)
            settings.editor.putString("Font", "Default")
            settings.editor.apply()
            settings.editor.putInt("PrintCopies", 1)
            settings.editor.apply()
            settings.editor.putInt("PrintDensity", 0)
            settings.editor.apply()
            settings.editor.putBoolean("TapeCut", true)
            settings.editor.apply()
            settings.editor.putBoolean("HalfCut", false)
            settings.editor.apply()
            settings.editor.putBoolean("PrintSpeed", false)
            settings.editor.apply()
            settings.editor.putInt("PrintCount", 0)
            settings.editor.apply()
            settings.setTapeMargin(1.0)
            settings.setShowingView(null)
        }
        // The version is rewritten on every launch, so later launches keep the user's settings
        // instead of resetting them.
        settings.editor.putString("AppVersion", Constants.VERSION)
        settings.editor.apply()

        // Runs after the first-launch defaults above have been written.
        ApplicationData.printParameter = PrintParameter.build(this)

        // Each history folder is prepared first and then checked, for both the print and the save
        // history.
        DocumentManager.createCacheDir(this, "/History_Print")
        DocumentManager.ensureCacheDir(this, "/History_Print")

        DocumentManager.createCacheDir(this, "/History_Save")
        DocumentManager.ensureCacheDir(this, "/History_Save")

        Thread.sleep(1000)

        LabelPrinterRepository.modelList = PrinterDataLoader.loadDiscoverPrinterNames(this)

        // Started with startService, so the service keeps running on its own, separately from any
        // binding to this activity.
        startService(Intent(this, PrintManagerService::class.java))

        // Edge-to-edge layout: content draws behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ApplicationData.fontManager = FontManager(this)
        ApplicationData.fontManager.scanAndCacheFonts()

        // The list is filled only when it is empty. Family names are deduplicated, so a family's
        // regular and bold files give one entry, and a null family becomes "".
        if (ApplicationData.fontNames.isEmpty()) {

            ApplicationData.fontNames =
                ApplicationData.fontManager.loadFontCache()
                    .map {
                        it.familyName ?: ""
                    }.distinct()
            ApplicationData.fontManager = FontManager(this)
        }

    }

    /**
     * The HomeViewModel is kept across recompositions, and the navigation and the handleIntent call
     * with the activity's current intent run once per composition of this view.
     */
    @Composable
    fun ComposeView() {
        ThemedSurface.Content {
            val navController = rememberNavController()

            homeViewModel = remember { HomeViewModel(this, SavedStateHandle()) }
            PrintNavGraph(navController, homeViewModel)
            // Runs after PrintNavGraph, so the restored screen is pushed onto a graph that already
            // exists.
            LaunchedEffect(Unit) {
                if (navigationLink != null)
                    homeViewModel.navigation(navigationLink!!)
                AppLogger.logger.log("retrieverApp")
                // Passes false, so a restored activity skips the URI it was first launched with.
                handleIntent(this@MainActivity.intent, false)
            }
            // The result of a font sent by another app, over whatever screen shows.
            showFontStatus(ApplicationData.fontReceiveState)

        }
    }


    /**
     * Nothing is shown until this callback runs; Theme wraps ComposeView, which applies Theme
     * again inside.
     */
    override fun onPrintServiceBound(service: PrintManagerService) {
        setContent {
            ThemedSurface.Content {
                ComposeView()
            }
        }
    }

    override fun onPrintServiceUnbound(service: PrintManagerService) {
    }

    /**
     * setIntent is not called, so this.intent keeps the original launch intent, and later
     * recompositions see that intent, not this one.
     */
    override fun onNewIntent(intent: Intent) {
        AppLogger.logger.log("onNewIntent")
        handleIntent(intent, true)
    }


    fun handleIntent(intent: Intent, onNewIntent: Boolean) {
        val uri = intent.data
        AppLogger.logger.log("uri:$uri")
        uri?.let {
            if (onNewIntent || !savedStateRestored) {

                AppLogger.logger.log("Uri Not Null")
                val type = intent.type ?: ""
                AppLogger.logger.log("type:$type")
                // Takes the text after the last dot of the whole URI, so ".../Sample.TTF" gives
                // "ttf"; a URI with no dot gives the whole string back.
                val fileExt = uri.toString().substringAfterLast(".").lowercase()

                var fontReceiveState = FontReceiveState.None
                // Either a MIME type containing "font/" or an otf/ttf extension makes the URI a
                // font; every other URI is treated as a label file.
                val isAndroidFont =
                    type.lowercase()
                        .contains("font/") || fileExt == "otf" || fileExt == "ttf"
                // Exceptions from either branch are caught here. Only fonts record ReceiveFailure;
                // label-file errors are only logged.
                try {
                    if (isAndroidFont) {
                        this.receiveFont(uri, type)
                        fontReceiveState = FontReceiveState.ReceiveSuccess
                    } else {
                        this.receiveLabelFile(uri)
                    }
                } catch (e: Exception) {
                    AppLogger.logger.log("Error Catch")
                    AppLogger.logger.log(e.message)
                    AppLogger.logger.log(e.toString())
                    AppLogger.logger.log(e.localizedMessage)

                    if (isAndroidFont) {
                        fontReceiveState = FontReceiveState.ReceiveFailure
                    }
                } finally {

                    // The font result is published only while no printer is selected; otherwise it
                    // is dropped.
                    if(!ApplicationData.isPrinterSelected) {
                        ApplicationData.fontReceiveState.value = fontReceiveState
                    }
                }
            }
        }

    }

    /**
     * The file name is the epoch second plus ".otf" when the MIME type contains "otf", otherwise
     * ".ttf", even for a URI ending in .otf. Two fonts received in the same second get the same
     * name, and Files.copy then throws because the target already exists.
     */
    fun receiveFont(uri: Uri, type: String) {
        AppLogger.logger.log("receiveFont")
        val fileName = "/user_font/${
            LocalDateTime.now().atZone(ZoneId.systemDefault()).toEpochSecond()
        }${if (type.contains("otf")) ".otf" else ".ttf"}"

        AppLogger.logger.log("fileName:$fileName")

        val inputStream = applicationContext.contentResolver.openInputStream(uri)
        val fontDir = File(applicationContext.dataDir, "/user_font")
        // mkdir returns false for an existing folder; that result is ignored.
        fontDir.mkdir()

        AppLogger.logger.log("fontDir : ${fontDir.absolutePath}")
        val fontPath = File(applicationContext.dataDir, fileName)
        AppLogger.logger.log(fontPath.absolutePath)
        // The !! throws when the resolver returns no stream; handleIntent turns that into
        // ReceiveFailure.
        inputStream!!.use { java.nio.file.Files.copy(it, fontPath.toPath()) }

        val fontInfo = ApplicationData.fontManager.readFontInfo(fontPath.toPath().toString())
        AppLogger.logger.log("FontName: ${fontInfo?.displayName}")

        // A file the manager cannot read is deleted and an exception is thrown, so the caller
        // records a failure.
        if (fontInfo != null) {

            // Rescans the fonts so that the new font appears in the rebuilt family list.
            ApplicationData.fontManager.scanAndCacheFonts()

            ApplicationData.fontNames =
                ApplicationData.fontManager.loadFontCache()
                    .map {
                        it.familyName ?: ""
                    }.distinct()


            ApplicationData.fontManager = FontManager(this)

        } else {
            java.nio.file.Files.delete(fontPath.toPath())
            throw Exception()
        }
    }

    /**
     * Returns silently while a print is pending, while the tape feed phase can be cancelled, or
     * when "License" is not set; nothing is logged beyond the name.
     */
    fun receiveLabelFile(uri: Uri) {
        AppLogger.logger.log("receiveLemd:${uri.getFileName(this)}")
        if (ApplicationData.isPrintPending) {
            return
        }
        if(LabelPrinterRepository.tapeFeedPhase.cancellable()) {
            return
        }
        val mSettings = getSharedPreferences(
            "LabelEditorMobilePreference",
            Activity.MODE_PRIVATE
        )
        val mEditor = mSettings.edit()
        if (!mSettings.getBoolean("License", false)) return

        AppLogger.logger.log("#3603 printError:${ApplicationData.abortError.error} isSuspend:${ApplicationData.abortError.isSuspend()}")

        // A suspended print error blocks the new label, so the print is cancelled, the device is
        // marked connected, and the abort error and every printErrors entry are reset.
        if (ApplicationData.abortError.error != PrintStatusError.NoError && ApplicationData.abortError.isSuspend())
        {
            PrinterManager.lwPrint.cancelPrint()
            ApplicationData.isDeviceConnected = true
            ApplicationData.abortError = PrintAbortError(false)
            // resets every stored print error
            ApplicationData.labelStateHolder.printErrors.mapKeys { print ->
                ApplicationData.labelStateHolder.printErrors[print.key] = PrintError.NoError
            }
        }

        // Both flags are set before the emit; isLabelLoaded is cleared only just before the state
        // is emitted.
        ApplicationData.isDrawing = true
        ApplicationData.isLabelLoaded = true
        val state = StateUriPair(State.Start, uri)

        var viewModelName = ApplicationData.currentNavigation

        // Scan and PartsPreview have no label flow of their own, so the label goes to LabelEdit,
        // matching the mapping in onCreate.
        viewModelName =
            if (ApplicationData.currentNavigation == NavigationLinks.Scan ||
                ApplicationData.currentNavigation == NavigationLinks.PartsPreview
            ) {
                NavigationLinks.LabelEdit
            } else
                viewModelName

        // When no flow is registered under this name, nothing is emitted and both flags stay true.
        val mutableFlow = ApplicationData.fontStateMap[viewModelName.viewModelName]

        if (mutableFlow != null) {
            CoroutineScope(Dispatchers.Default).launch {
                // waits up to about 10 seconds for fontReceived
                var timeoutCounter = 0
                // 1000 polls of 10 ms each. The state is emitted whether or not fontReceived
                // became true, and the count reached is logged.
                while (!ApplicationData.fontReceived && timeoutCounter < 1000) {
                    Thread.sleep(10)
                    timeoutCounter++
                }
                AppLogger.logger.log(" $viewModelName $timeoutCounter")
                val timeoutFlag = ApplicationData.fontReceived
                ApplicationData.isLabelLoaded = false
                mutableFlow.send(state)
            }
        }
    }

    /**
     * Removes "SavedViewModel" on every destroy, including a destroy that comes before a
     * recreation.
     */
    override fun onDestroy() {
        super.onDestroy()
        val mSettings = getSharedPreferences(
            "LabelEditorMobilePreference",
            Activity.MODE_PRIVATE
        )
        val mEditor = mSettings.edit()

        AppLogger.logger.log("remove SAVED_VIEW_MODEL")
        mEditor.remove("SavedViewModel")
        mEditor.apply()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ApplicationData.printerInfo?.let {
            AppLogger.logger.log("onSaveInstanceState: ${it.bonjourName}")
        }

        // Byte values are divided by 1048576 for logging, so an availMem of 2147483648 bytes logs
        // as 2048MB.
        val pm = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        pm.getMemoryInfo(memoryInfo)
        AppLogger.logger.warn("#2958 lowMemory:${memoryInfo.lowMemory} threshold:${memoryInfo.threshold / (1024 * 1024)}MB availMem:${memoryInfo.availMem / (1024 * 1024)}MB totalMem:${memoryInfo.totalMem / (1024 * 1024)}MB")
    }

    /**
     * Only logs the level; nothing is released here.
     */
    override fun onTrimMemory(level: Int) {
        AppLogger.logger.warn("#2958 onTrimMemory:level:$level")
    }

}
