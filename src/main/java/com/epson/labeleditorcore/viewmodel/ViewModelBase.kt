/*
 * Serves as the base view model for the app's screens. It holds observable state for printing,
 * tape feeding, printer connection, the label-setting dialog and navigation, and hands printer
 * work to PrintUseCase. Print and tape-feed runs register callbacks in ApplicationData, start work
 * on background coroutines, and get phase, failure and finish callbacks that update printPhase and
 * tapeFeedStatus. Connection status and custom URL requests arrive through per-class Channels that
 * are registered during construction. onStop copies selected state into ApplicationData.labelStateHolder
 * and saves the Published values, and onStart restores that state and then clears it. The
 * label-setting text fields are validated and clamped in millimetres or inches, depending on the
 * stored unit preference.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.printer.error.PrintError as ApplicationError
import timber.log.Timber
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.MainActivity
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.LWPrintTapeKindEnum
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrintTapeOperation
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.repository.PrintStatusError
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditormobile.R
import completion.PrintCompletedHandler
import app.text.TextUtils2
import app.text.roundTo
import app.text.toDecimalString
import java.text.ParseException
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import app.datastore.PreferenceStore
import app.datastore.StateUriPair
import kotlinx.coroutines.launch
import app.printer.error.PrintError
import formatting.ExceptionFormatter
import printjob.PrintJob
import printjob.TapeWidthConfirmation
import app.frame.SupportedTapeKindData
import usecase.PrintUseCase

/**
 * The context must be an Activity, because the init block casts it to one. links supplies the
 * first navigation destination, and its viewModelName becomes the suffix of every persisted
 * Published key below. service defaults to a fresh PrintManagerService for each instance.
 */
open class ViewModelBase(
    val context: Context,
    val savedStateHandle: SavedStateHandle,
    service: PrintManagerService = PrintManagerService(),
    links: NavigationLinks
): ViewModel(), RememberObserver {
    /** (The form the view models call: the default service and the first destination. */
    constructor(context: Context, savedStateHandle: SavedStateHandle, navigationLink: NavigationLinks) :
        this(context, savedStateHandle, PrintManagerService(), navigationLink)

    /**
     * Holds the last status delivered to connectPrinter's callback. Only that callback assigns it.
     */
    var printerStatus: PrinterStatus? = null
    /**
     * This is the runtime subclass's simple name, not links.viewModelName. It keys the
     * printer-status channel, the custom URL channel and the stateStore maps, so two live
     * instances of the same subclass share these entries.
     */
    val viewModelName: String = this::class.java.simpleName

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Kotlin runs initializers in declaration order, so this block runs before every property
     * declared below it is assigned. Code here must not read those properties synchronously; only
     * the deferred listener and the collecting coroutines refer to them.
     */
    init {
        scanUrl()
        scanPrinterStatus(viewModelName)

        // The window's visible display frame shrinks by the area the soft keyboard covers. Its
        // height is therefore the part of the window that stays visible, in pixels.
        fun getHeight(view: View): Int {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            return rect.height()
        }

        // This throws ClassCastException if the view model is built with a non-Activity context.
        val decorView = (context as Activity).window.decorView
        val rootView = decorView.rootView
        val density = context.resources.displayMetrics.density
        // 画面の高さと表示領域の差からキーボードの高さ (dp) を求める
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val screenHeight = ScreenUtil.getScreenHeight(context)
            // The listener fires on every global layout pass. Example: a screen height of 2400 px,
            // a visible height of 1600 px and a density of 2.75 give 800 / 2.75 ≈ 290.9 dp. abs
            // keeps the result non-negative whichever value is larger.
            keyboardHeight.value = abs(screenHeight - getHeight(decorView)) / density
        }
        globalLayoutListener = listener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Passed to Published.load in onStart and Published.save in onStop. onStart deletes it after
     * loading.
     */
    val saveInstance = SaveInstance(context = context, viewModelName = this::class.java.simpleName)
    val useCase: PrintUseCase = PrintUseCase(context, service)
    /**
     * Updated by the page observer that print launches. printPrintingMessage reads it to show the
     * current page over Wi-Fi.
     */
    var currentPageNumber = Published(0, key = "CURRENT_PAGE_NUMBER_${links.viewModelName}")
        private set
    /**
     * navigation and backNavigation write this value; getIsNavigationActive compares against it.
     * Each change is recorded as the app's current screen (NavigationLinkChanged).
     */
    val navigationLink = Published(links, didSet = NavigationLinkChanged, key = "NAVIGATION_LINK_${links.viewModelName}")
    /**
     * ApplicationError.NoError means no error is showing. While any other value is set,
     * printReceiveValue drops phase updates; dismissAlert resets it to None.
     */
    val applicationError: Published<ApplicationError> = Published(ApplicationError.NoError, didSet = { _, _, _ -> }, key = "APPLICATION_ERROR_${links.viewModelName}")
    /**
     * Set to true from customUtiNotice when an incoming label request reaches a state that needs
     * the current label handled.
     */
    val isDisposeLabel = Published(false, key = "IS_DISPOSE_LABEL_${links.viewModelName}")
    val isRequestPermission = Published(false, didSet = { _, _, _ -> }, key = "IS_REQEST_PERMISSION_${links.viewModelName}")
    val isRequestPermissionOnRuntime = Published(
        false,
        didSet = { _, _, _ -> },
        key = "IS_REQEST_PERMISSION_ON_RUNTIME_${links.viewModelName}"
    )
    /**
     * tapeFeed and print both check its isProgress, so neither starts while a tape feed is
     * running. The cancel flag travels inside the value, so tapeFeedCancel replaces the whole
     * object.
     */
    var tapeFeedStatus = Published(TapeFeedStatus(), didSet = { _, _, _ -> }, key = "TAPE_FEED_STATUS_${links.viewModelName}")
        private set
    /**
     * Some code paths replace the whole PrintPhaseWithPrinter, and others assign
     * printPhase.value.printPhase directly. The direct writes change the held object without going
     * through the value setter.
     */
    var printPhase = Published(PrintPhaseWithPrinter(), didSet = { _, _, _ -> }, key = "PRINT_PHASE_${links.viewModelName}")
        private set
    /**
     * The starting value depends on isCurrentPrinter, which works here because useCase is assigned
     * above. Later changes come from the status channel collector and from tapeFeedFailure.
     */
    val printerConnectStatus = Published(
        if (isCurrentPrinter()) PrinterConnectStatus.Connect else PrinterConnectStatus.Disconnect,
        key = "PRINTER_CONNECT_STATUS_${links.viewModelName}"
    )
    /**
     * Records the mode of the most recent tapeFeed call.
     */
    val tapeFeedOperation = Published(PrintTapeOperation.fromInt(0), key = "TAPE_FEED_OPERATION_${links.viewModelName}")
    /**
     * These print values are taken from ApplicationData.tapeLabel once, at construction.
     * labelSettingOkAction and onStart can change them later.
     */
    val printerLabel = Published(useCase.printerLabel(), key = "PRINTER_LABEL_${links.viewModelName}")
    val printTapeWidth = Published(ApplicationData.tapeLabel.labelEntity.tapeWidth.toInt(), key = "PRINT_TAPE_WIDTH_${links.viewModelName}")
    val printTapeKind = Published(ApplicationData.tapeLabel.labelEntity.tapeKind, key = "PRINT_TAPE_KIND_${links.viewModelName}")
    val printTapeLength = Published(ApplicationData.tapeLabel.labelEntity.tapeLength, key = "PRINT_TAPE_LENGTH_${links.viewModelName}")
    val isLabelSetting = Published(false, key = "IS_LABEL_SETTING_${links.viewModelName}")


    /**
     * The dialog text fields start as plain Double strings in millimetres. openLabelSetting
     * rewrites them in the display unit before the dialog opens.
     */
    val labelLengthInputText = Published(ApplicationData.tapeLabel.labelEntity.tapeLength.toString(), key = "LABEL_LENGTH_INPUT_TEXT_${links.viewModelName}")
    val horizontalMarginInputText = Published(ApplicationData.tapeLabel.labelEntity.tapeMargin.toString(), key = "HORIZONTAL_MARGIN_INPUT_TEXT_${links.viewModelName}")
    /**
     * Dialog working copies of the label's width, kind, length, margin and auto-length flag. They
     * reach the label only in labelSettingOkAction and are reset by labelSettingCancelAction.
     */
    val labelWidthSettingValue = Published(ApplicationData.tapeLabel.labelEntity.tapeWidth, key = "LABEL_WIDTH_SETTING_VALUE_${links.viewModelName}")
    val tapeKindSettingValue = Published(ApplicationData.tapeLabel.labelEntity.tapeKind, key = "TAPE_KIND_SETTING_VALUE_${links.viewModelName}")
    val labelLengthSettingValue = Published(ApplicationData.tapeLabel.labelEntity.tapeLength, key = "LABEL_LENGTH_SETTING_VALUE_${links.viewModelName}")
    val horizontalMarginValueMM = Published(ApplicationData.tapeLabel.labelEntity.tapeMargin, key = "HORIZONTAL_MARGIN_VALUE_MM_${links.viewModelName}")
    val isSettingAutoLength = Published(ApplicationData.tapeLabel.labelEntity.autoLength, key = "IS_SETTING_AUTO_LENGTH_${links.viewModelName}")
    /**
     * Set to true by the validators whenever they replace the user's text with a default or a
     * clamped value.
     */
    var isInputTextBad = false
        private set
    /**
     * Only a false-to-true change clears textFieldValue, so the editor starts without a previous
     * field's content. Setting true again while it is already true keeps the text.
     */
    val isInputLabelLength = Published(false, didSet = { oldValue, newValue, _ ->
        if ((oldValue == false) && (newValue == true)) {
            textFieldValue.value = null
        }
    }, key = "IS_INPUT_LABEL_LENGTH_${links.viewModelName}")
    val isInputHorizontalMargin = Published(false, didSet = { oldValue, newValue, _ ->
        if ((oldValue == false) && (newValue == true)) {
            textFieldValue.value = null
        }
    }, key = "IS_INPUT_HORIZONTAL_MARGIN_${links.viewModelName}")

    val isShowPicker = Published(false, key = "IS_SHOW_PICKER_${links.viewModelName}")
    val isLoading = Published(false, key = null)
    /**
     * printerStatus checks this value, so only one status request runs at a time. printCancel
     * resets it to None.
     */
    val printerStatusPhase = Published(PrinterStatusPhase.None, didSet = { _, _, _ -> }, key = "PRINTER_STATUS_PHASE_${links.viewModelName}")
    /**
     * Both pages are 1-based and inclusive. print subtracts one from each before passing them to
     * the use case.
     */
    val startPage = Published(1, key = "START_PAGE_${links.viewModelName}")
    val endPage = Published(ApplicationData.tapeLabel.pages, key = "END_PAGE_${links.viewModelName}")

    /**
     * Composable content for each destination. removeNavigationLink clears every one of these
     * slots together.
     */
    val labelEditView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val printPreviewView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val printerSettingView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val printerConnectView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val languageView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val licenseView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val scanView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    val partsPreviewView = OptionalPublished<@Composable () -> Unit>(null, key = null)
    /**
     * The keyboard height in dp, computed by the layout listener in init.
     */
    val keyboardHeight = Published(0f, key = "KEYBOARD_HEIGHT_${links.viewModelName}")
    val isOnStopped = Published(false, key = "IS_ON_PAUSED_${links.viewModelName}")

    /**
     * Null means the text field has no override. It is cleared when either input mode turns on and
     * set by resetCompositionTextFieldValue.
     */
    val textFieldValue = OptionalPublished<TextFieldValue>(null, key = null)

    companion object {
        // Shared by every instance. It maps a view model class name to the channel its collector
        // reads, and a later instance of the same class replaces the earlier channel.
        // sendPrinterConnectStatus sends to every entry.
        var subjectPrinterStatus = HashMap<String, Channel<PrinterConnectStatus>>()
            private set
    }

    /**
     * Returns false when no printer is selected. Otherwise it returns true only when the print
     * manager's temporary status for the connection carries a connectStatus.
     */
    private fun isCurrentPrinter(): Boolean {
        if (ApplicationData.printerInfo == null) {
            return false
        }
        val status = useCase.printManager.tmpStatus(useCase.printerConnection)
        return (status?.connectStatus != null)
    }

    /**
     * Phase updates are applied on the main dispatcher and dropped while an application error is
     * showing. Each new PrintPhaseWithPrinter keeps the current wifi and printCanceled flags. A
     * Complete phase makes check(false) throw IllegalStateException inside the coroutine, and
     * unlisted phases are ignored.
     */
    private fun printReceiveValue(phase: PrintPrintingPhase) {
        Timber.d("phase: ${phase.toString()}")
        CoroutineScope(Dispatchers.Main).launch {
            if (applicationError.value != ApplicationError.NoError) {
                return@launch
            }
            when (phase) {
                PrintPrintingPhase.Prepare -> {
                    printPhase.value = PrintPhaseWithPrinter(PrintPhase.Prepare, printPhase.value.wifi, printPhase.value.printCanceled)
                }

                PrintPrintingPhase.Processing -> {
                    printPhase.value = PrintPhaseWithPrinter(
                        PrintPhase.Processing,
                        printPhase.value.wifi,
                        printPhase.value.printCanceled
                    )
                }

                PrintPrintingPhase.WaitingForPrint -> {
                    printPhase.value = PrintPhaseWithPrinter(
                        PrintPhase.WaitingForPrint,
                        printPhase.value.wifi,
                        printPhase.value.printCanceled
                    )
                }

                PrintPrintingPhase.Complete -> check(false)
                else -> {
                    // Do Nothing
                }
            }
        }
    }

    /**
     * The label is read on the caller's thread. Success goes to completionUrl, which can be
     * overridden. Each DataStoreError type is mapped to its matching ApplicationError, other
     * DataStoreError types are ignored, and any other exception becomes Unexpected. Every error
     * value is assigned on the main dispatcher.
     */
    internal fun readUrl(uri: Uri) {
        try {
            val tapeLabel = useCase.readLabel(uri)
            completionUrl(tapeLabel)

        } catch (e: DataStoreException) {
            Timber.e("$e")
            when (e.errorType) {
                DataStoreError.LoadError -> {
                    CoroutineScope(Dispatchers.Main).launch { applicationError.value = ApplicationError.LoadError }
                }
                DataStoreError.NotImplementation -> {
                    CoroutineScope(Dispatchers.Main).launch { applicationError.value = ApplicationError.DataLoadError }
                }
                DataStoreError.InvalidSignature -> {
                    CoroutineScope(Dispatchers.Main).launch { applicationError.value = ApplicationError.DataLoadError }
                }
                DataStoreError.InvalidValue -> {
                    CoroutineScope(Dispatchers.Main).launch { applicationError.value = ApplicationError.DataLoadError }
                }
                else -> {
                }
            }
        }  catch (e:Exception) {
            for (tree in Timber.forest()) {
                tree.e(e) // read as Tree.e(Throwable): a guess
            }
            CoroutineScope(Dispatchers.Main).launch { applicationError.value = ApplicationError.UndefinedError(e) }
        }
    }

    /**
     * A new rendezvous Channel is stored under this name, replacing any channel already there. The
     * collector (ScanPrinterStatus) applies each status on the main thread until the channel is
     * closed: the printer label follows it, and a connect starts the label setting.
     */
    private fun scanPrinterStatus(viewModelName: String) {
        val channel = synchronized(subjectPrinterStatus) {
            subjectPrinterStatus[viewModelName] = Channel()
            subjectPrinterStatus[viewModelName]
        } ?: return
        CoroutineScope(Dispatchers.Main).launch {
            scanPrinterStatus(channel, this@ViewModelBase)
        }
    }

    /**
     * Works the same way for custom URL requests. sendCustomUtiState sends requests into this
     * channel, and each request's state is forwarded to customUtiNotice on a background thread.
     */
    private fun scanUrl() {
        val viewModelName = this::class.java.simpleName
        ApplicationData.customUtiChannels[viewModelName] = Channel()
        val channel = ApplicationData.customUtiChannels[viewModelName] ?: return
        CoroutineScope(Dispatchers.Default).launch {
            for (request in channel) {
                customUtiNotice(request.state)
            }
        }
        // Label files sent by other apps (MainActivity.receiveLabelFile) and the states sent for
        // this view model arrive in its own flow in fontStateMap, keyed by its name.
        val subject = Channel<app.datastore.StateUriPair>()
        ApplicationData.fontStateMap[viewModelName] = subject
        CoroutineScope(Dispatchers.Default).launch {
            scanUrl(subject, viewModelName, this@ViewModelBase)
        }
    }

    /**
     * Only Prepare and Processing change the status, and both rebuild it with the cancel flag set
     * to false. Any other phase returns from the function before the assignment. This is reached
     * only through ApplicationData.tapeFeedReceiveValueRefreshed.
     */
    private fun tapeFeedReceiveValue(phase: PrintPrintingPhase) {
        Timber.d("#2958 $phase")
        tapeFeedStatus.value = when (phase) {
            PrintPrintingPhase.Prepare -> TapeFeedStatus(TapeFeedPhase.Prepare, false)
            PrintPrintingPhase.Processing -> TapeFeedStatus(TapeFeedPhase.Processing, false)
            else -> return
        }
    }

    private fun tapeFeedFinished() {
        tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Complete, false)
        Timber.d("$tapeFeedStatus.value.tapeFeedPhase")
    }

    /**
     * Marks the feed as failed and shows the localized failure message. When the app is in the
     * background, the error is also stored in stateStore so onStart can show it on return.
     */
    private fun tapeFeedFailure(error: PrintAbortError) {
        tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Error, false)
        applicationError.value = ApplicationError.PrinterError(ExceptionFormatter().format(error))
        if (!ApplicationData.isForeground) {
            ApplicationData.labelStateHolder.applicationErrors[viewModelName] = applicationError.value
        }
        // When the abort carries neither a printer error nor a connection status, the printer
        // selection is left as it is.
        if(error.error == null && error.connectionStatus == null) return
        Timber.d("${error.error} ${error.connectionStatus}")
        // Only the combination of NoError and CommunicationError is treated as a lost connection.
        // It clears the current printer, marks the status Disconnect and broadcasts that to every
        // registered view model.
        if((error.error == PrintStatusError.NoError) && (error.connectionStatus == PrintConnectionStatus.CommunicationError)) {
            ApplicationData.printerInfo = null
            printerConnectStatus.value = PrinterConnectStatus.Disconnect
            sendPrinterConnectStatus()
        }
    }

    /**
     * Undo and redo history is always cleared first. A null label still navigates to LabelEdit,
     * showing the label that was already loaded.
     */
    open fun completionUrl(tapeLabel: TapeLabel?) {
        ApplicationData.undoRedo.resetUndoRedo()

        if(tapeLabel != null) {
            ApplicationData.tapeLabel = tapeLabel
            this.navigation(NavigationLinks.LabelEdit)
        }else {
            this.navigation(NavigationLinks.LabelEdit)
        }

    }

    /**
     * Clears every destination slot. backNavigation calls this 300 ms after changing the link.
     */
    private fun removeNavigationLink() {
        labelEditView.value = null
        printPreviewView.value = null
        printerSettingView.value = null
        printerConnectView.value = null
        languageView.value = null
        licenseView.value = null
        scanView.value = null
        partsPreviewView.value = null
    }

    /**
     * The connection runs on Dispatchers.Default. When it completes, a status request follows; its
     * result is stored in printerStatus and passed, with the printer information, to the
     * overridable connectPrinterReceiveStatus hook. The printer registered by an earlier run is
     * then searched for on its connection; once StartupPrinterSearchTask connects it, it comes
     * back here and ConnectPrinterCallback broadcasts its status to the view models.
     */
    fun connectPrinter() {
        Timber.d(ApplicationData.printerInfo?.mdl.toString())
        val connectedPrinter: (PrinterInformation?) -> Unit = { information ->
            useCase.requestPrinterStatus { status ->
                printerStatus = status
                if (information == null) connectPrinterReceiveStatus(information, status)
                else ConnectPrinterCallback(this, information)(status)
            }
        }
        CoroutineScope(Dispatchers.Default).launch {
            useCase.connectPrinter(connectedPrinter)
            PreferenceStore(context).connectedPrinterDiscoverPattern()?.let {
                useCase.printManager.discoverSetup(context, it)
                useCase.printManager.startupSearch(context, it)
            }
        }
    }

    fun setIsAutoWidth(isAutoWidth: Boolean){
    }

    fun setLabelEditing(isEditing: Boolean){
        ApplicationData.isLabelEditing = isEditing
    }

    /**
     * Updates the in-memory print setting at once. The outer apply() is
     * SharedPreferences.Editor.apply, which writes "PrintCopies" to disk asynchronously.
     */
    fun setCopiesSetting(copies: Int) {
        ApplicationData.printParameter.copies = copies
        useCase.context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).
            edit().apply {
                putInt("PrintCopies", copies)
            }.apply()
    }

    val printerTapeWidth: LWPrintTapeWidthEnum get() {
        return useCase.printManager.tapeWidth()
    }

    val printerTapeKind: LWPrintTapeKindEnum? get() {
        return useCase.printManager.tapeKind()
    }

    /**
     * Derives the tape kind from a given status rather than from the print manager's current
     * state, unlike getPrinterTapeKind.
     */
    fun tapeKindFromStatus(status: PrinterStatus): LWPrintTapeKindEnum {
        return useCase.printManager.tapeKindFromStatus(status)
    }

    /**
     * The steps run in this order: the re-entry guard, callback registration, the GettingStatus
     * phase, a status query, the decision to print, a cancel check, and then the job launch.
     * statusCompletion's Boolean result decides whether a printer with no error goes on to print.
     * printCompletion receives the abort error on every path that stops early.
     */
    fun print(
        labelList: List<TapeLabel>,
        statusCompletion: (PrintAbortError) -> Boolean,
        printCompletion: (PrintAbortError) -> Unit,
        confirmTapeWidth: (TapeWidthConfirmation) -> Unit,

        ) {
        if (tapeFeedStatus.value.isProgress) {
            Timber.d("ViewModelBase:print is running...")
            return
        }

        // 初期化
        ApplicationData.printFailureRefreshed = { printFailure(it) }
        ApplicationData.printFinishedRefreshed = { printFinished() }
        ApplicationData.printReceiveValueRefreshed = { printReceiveValue(it) }

        printPhase.value = PrintPhaseWithPrinter(PrintPhase.GettingStatus, printPhase.value.wifi)
        ApplicationData.isPrinting = true
        ApplicationData.isPrintResumed = false

        // The block runs on the main dispatcher. If a status request is already running,
        // printerStatus returns without ever calling it.
        printerStatus {
            Timber.d("${it?.connectStatus} ${it?.statusError}")
            val needPrint = when {
                // With no connection status at all, the run fails with an empty PrintAbortError
                // and the printer selection is cleared.
                it?.connectStatus == null -> {
                    printerStatusPhase.value = PrinterStatusPhase.None
                    val error = PrintAbortError(null)
                    printFailure(error = error)
                    ApplicationData.printerInfo = null
                    printCompletion.invoke(error)
                    false
                }
                it.statusError == PrintStatusError.NoError -> {
                    val error = PrintAbortError(printerStatus = it)
                    statusCompletion.invoke(error)
                }
                else -> {
                    val error = PrintAbortError(printerStatus = it)
                    printFailure(error = error)
                    printCompletion.invoke(error)
                    false
                }
            }
            if (!needPrint) {
                printPhase.value = PrintPhaseWithPrinter(PrintPhase.None, printPhase.value.wifi, printPhase.value.printCanceled)
                return@printerStatus
            }

            // A cancel that arrives during the status query ends the run through the finish path.
            // printCompletion gets an empty PrintAbortError, and no job is started.
            if (printPhase.value.printCanceled) {
                ApplicationData.printFinishedRefreshed()
                printCompletion.invoke(PrintAbortError())
                return@printerStatus
            }

            // Do print job
            val continuePrint = (
                    PrintJob.current.printPhase == PrintPhase.Prepare
                            || PrintJob.current.printPhase == PrintPhase.Processing
                            || PrintJob.current.printPhase == PrintPhase.WaitingForOtherUsing
                    )
            printPreprocessing()
            ApplicationData.isPrintPreprocessed = false
            printPhase.value.printPhase = PrintPhase.Prepare
            printPhase.value.wifi = (ApplicationData.printerInfo?.discover == Constants.DiscoverPattern.Wifi.rawValue)
            // Converts the 1-based page range to 0-based. For example, start page 1 and end page 3
            // become 0 and 2.
            val start = startPage.value - 1
            val end = endPage.value - 1
            val currentPageResponse: (Int) -> Unit = { currentPageNumber.value = it }
            // The job's end and phases reach printFailure, printFinished and printReceiveValue
            // through the ApplicationData callbacks registered above; a resumed job's too
            // (PrintCoroutine reads onAbortError and onPrintPhaseChanged).
            val receiveCompletion: (PrintAbortError) -> Unit = PrintCompletionHandler(printCompletion)
            val receiveValue: (PrintPrintingPhase) -> Unit = PrintingPhaseListener
            val confirm: (TapeWidthConfirmation) -> Unit = { confirmTapeWidth.invoke(it) }
            useCase.isCanceled = false
            ApplicationData.onAbortError = receiveCompletion
            ApplicationData.onPrintPhaseChanged = receiveValue
            // The page observer and the print job run in separate coroutines with no ordering
            // between them.
            CoroutineScope(Dispatchers.Default).launch {
                useCase.observeCurrentPageNumber(currentPageResponse)
            }
            CoroutineScope(Dispatchers.Default).launch {
                useCase.print(continuePrint, start, end, labelList, receiveCompletion, receiveValue, confirm)
            }

        }
    }

    /**
     * Returns at once, without calling receiveCompletion, while a request is in progress. The
     * status callback may arrive on any thread; the phase reset and the completion are moved to
     * the main dispatcher.
     */
    fun printerStatus(receiveCompletion: (PrinterStatus?) -> Unit) {
        if (printerStatusPhase.value.isProgress) {
            Timber.d("running...$printerStatusPhase")
            return
        }
        printerStatusPhase.value = PrinterStatusPhase.Processing
        useCase.requestPrinterStatus { status ->
            CoroutineScope(Dispatchers.Main).launch {
                printerStatusPhase.value = PrinterStatusPhase.None
                receiveCompletion.invoke(status)
            }
        }
    }

    /**
     * Sets Complete with wifi forced to false, keeping the cancel flag. PrintCompletedHandler runs
     * only for runs that were not cancelled. In the background, a notification is posted and the
     * error and phase are stored for onStart.
     */
    fun printFinished() {
        CoroutineScope(Dispatchers.Main).launch {
            printPhase.value = PrintPhaseWithPrinter(
                PrintPhase.Complete,
                false,
                printPhase.value.printCanceled
            )
            ApplicationData.isPrinting = false
            if (!printPhase.value.printCanceled) {
                PrintCompletedHandler.handle(context)
            }

            Timber.d("${printPhase.value.printPhase}")
            if (!ApplicationData.isForeground) {
                val ticker = ""
                val title = TextUtils2.getLocalizedString("background_print_job_completed", context)
                val message = ""
                sendNotification(context, ticker, title, message)
                ApplicationData.labelStateHolder.applicationErrors[viewModelName] = applicationError.value
                ApplicationData.labelStateHolder.printPhases[viewModelName] = printPhase.value
            }
        }
    }

    /**
     * An OtherUsing error with isSuspend set does not end the run. The phase becomes
     * WaitingForOtherUsing, and a Timer calls resumePrint every 10 s after a first 10 s delay. The
     * Timer is stored in ApplicationData so printCancel can stop it. Every other error ends the
     * run on the main dispatcher.
     */
    fun printFailure(error: PrintAbortError) {
        if ((error.error == PrintStatusError.OtherUsing)
            && error.isSuspend
        ) {
            printPhase.value.printPhase = PrintPhase.WaitingForOtherUsing
            var retryCount = 0
            val timer = Timer()
            ApplicationData.otherUsingTimer?.cancel()
            ApplicationData.otherUsingTimer = timer
            timer.schedule(object : TimerTask() {
                override fun run() {
                    retryCount++
                    if (printPhase.value.printPhase != PrintPhase.WaitingForOtherUsing) {
                        timer.cancel()
                        return
                    }
                    resumePrint(context, null)
                }
            }, 10000L, 10000L)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                printPhase.value = PrintPhaseWithPrinter(
                    PrintPhase.Error,
                    printPhase.value.wifi
                )
                printPhase.value.printCanceled = false
                ApplicationData.isPrinting = false
                // PrintJob.current and printPhase.value now refer to the same object. Later
                // in-place writes to printPhase.value.printPhase also change what print reads for
                // continuePrint, until printPhase.value is replaced.
                PrintJob.current = printPhase.value
                ApplicationData.abortError = error
                val errorMessage = ExceptionFormatter().format(error)
                applicationError.value = ApplicationError.PrinterError(errorMessage)
                if (!ApplicationData.isForeground) {
                    val ticker = TextUtils2.getLocalizedString("alert_title_error", context)
                    val title = TextUtils2.getLocalizedString("alert_title_error", context)
                    sendNotification(context, ticker, title, TextUtils2.getLocalizedString(errorMessage, context))

                    ApplicationData.labelStateHolder.applicationErrors[viewModelName] = applicationError.value
                    ApplicationData.labelStateHolder.printPhases[viewModelName] = printPhase.value
                }
            }
        }
    }

    /**
     * Keeps the current phase but sets the cancel flag. It resets printerStatusPhase so a new
     * status query can start, cancels through both the use case and the print manager, and stops
     * any OtherUsing retry timer.
     */
    fun printCancel() {
        printPhase.value = PrintPhaseWithPrinter(
            printPhase.value.printPhase,
            printPhase.value.wifi,
            true
        )
        printerStatusPhase.value = PrinterStatusPhase.None
        ApplicationData.isPrinting = false
        useCase.isCanceled = true
        useCase.printManager.printCancel()
        ApplicationData.otherUsingTimer?.cancel()

        // A cancelled wait for another user goes straight to None, which also makes a retry tick
        // that is still running stop its timer.
        if (printPhase.value.printPhase == PrintPhase.WaitingForOtherUsing) {
            printPhase.value.printPhase = PrintPhase.None
        }
    }

    /**
     * Rebuilds the value from plain text, which drops span styles, and sets the composition to
     * null, which clears the IME composing region. The selection is kept.
     */
    fun resetCompositionTextFieldValue(newValue: TextFieldValue) {
        textFieldValue.value = TextFieldValue(AnnotatedString(newValue.annotatedString.text), newValue.selection, null)
    }

    /**
     * Does nothing when no printer is selected. With a null confirmTapeWidth, tape-width
     * confirmations are ignored; the OtherUsing retry timer calls it that way.
     */
    fun resumePrint(
        context: Context,
        confirmTapeWidth: ((TapeWidthConfirmation) -> Unit)? = null,
    ) {
        val confirm: (TapeWidthConfirmation) -> Unit = {
            confirmTapeWidth?.invoke(it)
        }
        val printer = ApplicationData.printerInfo
        if (printer != null) {
            CoroutineScope(Dispatchers.Default).launch {
                useCase.resumePrint(context, printer, confirm)
            }
        }
    }

    fun resumePrintStop() {
        useCase.printManager.resumePrintStop()
    }

    /**
     * Mirrors print: a guard, then callback registration, then the Start phase, then a background
     * launch. The feed's phases and end reach the private tapeFeed handlers through the
     * ApplicationData callbacks registered here (TapeFeedPhaseCallback, TapeFeedAbortCallback).
     */
    fun tapeFeed(mode: PrintTapeOperation) {
        if(tapeFeedStatus.value.isProgress) {
            Timber.d("ViewModelBase:tapeFeed is running...")
            return
        }

        ApplicationData.tapeFeedFailureRefreshed = { tapeFeedFailure(it) }
        ApplicationData.tapeFeedReceiveValueRefreshed = { tapeFeedReceiveValue(it) }
        ApplicationData.tapeFeedFinishedRefreshed = { tapeFeedFinished() }

        tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Start, false)
        tapeFeedOperation.value = mode
        val receiveCompletion: (PrintAbortError) -> Unit = TapeFeedAbortCallback
        val receiveValue: (PrintPrintingPhase) -> Unit = TapeFeedPhaseCallback
        CoroutineScope(Dispatchers.Default).launch {
            useCase.tapeFeed(mode, receiveCompletion, receiveValue)
        }
    }

    /**
     * Marks the feed cancelled and keeps its phase. In Start, only the flag changes and nothing is
     * sent to the printer. In Prepare or Processing, the use case and the print manager are both
     * cancelled. Any other phase returns.
     */
    fun tapeFeedCancel() {
        tapeFeedStatus.value = TapeFeedStatus(tapeFeedStatus.value.tapeFeedPhase, true)
        Timber.d("tapeFeedCancel ${tapeFeedStatus.value.tapeFeedPhase}")
        when (tapeFeedStatus.value.tapeFeedPhase) {
            TapeFeedPhase.Start -> {
            }

            TapeFeedPhase.Prepare,
            TapeFeedPhase.Processing -> {
                useCase.isCanceled = true
                useCase.printManager.printCancel()
            }

            else -> return
        }
    }

    /**
     * On Start, the flag is raised only while a label is being edited. DiscardOk, DiscardCancel,
     * ReadError and ReadDone always raise it. This is called from the channel collector on a
     * background thread, so each write is moved to the main dispatcher.
     */
    open fun customUtiNotice(state: State) {
        when (state) {
            State.Start -> {
                if(ApplicationData.isLabelEditing) {
                    CoroutineScope(Dispatchers.Main).launch {
                        isDisposeLabel.value = true
                    }
                }
            }

            State.DiscardOk,
            State.DiscardCancel,
            State.ReadError,
            State.ReadDone -> {
                CoroutineScope(Dispatchers.Main).launch {
                    isDisposeLabel.value = true
                }
            }

            else -> {
            }
        }
    }

    /**
     * Closes the label dialog and its input modes and clears any error on the main dispatcher.
     * Clearing the error lets printReceiveValue apply phases again. Called on the main thread, it
     * clears at once, so an error set after the call (a label file that could not be read) stays.
     */
    open fun dismissAlert() {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            isLabelSetting.value = false
            isInputLabelLength.value = false
            isInputHorizontalMargin.value = false
            isShowPicker.value = false
            applicationError.value = ApplicationError.NoError
        }
    }

    /**
     * Cable tape options depend on both the current label and the connected printer model.
     */
    fun supportedCableTapeData(): List<SupportedTapeKindData> {
        val model = useCase.printerModel()
        val result = ApplicationData.tapeLabel.labelEntity.supportedCableTapeData(useCase.context, model)
        return result
    }

    private fun supportedSpecializedTape(): List<TapeKindAndWidth> {
        return useCase.specializedTapes()
    }

    /**
     * Normal tape widths come first, each paired with TapeKind.tape. The specialized
     * kind-and-width entries follow in the order the use case returns them.
     */
    fun supportedTape(): List<TapeKindAndWidth> {
        val result = mutableListOf<TapeKindAndWidth>()
        // 通常テープ
        getPrinterKindOfNormalTape().forEach {
            result.add(TapeKindAndWidth(TapeKind.tape, it))
        }

        //　特殊テープ
        val specializedTapeAndWidths = supportedSpecializedTape()
        specializedTapeAndWidths.forEach {
            result.add(it)
        }

        return result
    }

    /**
     * Reloads the dialog's working copies from the current label and leaves both input modes.
     */
    open fun setLabelSettingValue() {
        labelWidthSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeWidth
        tapeKindSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeKind
        labelLengthSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeLength
        horizontalMarginValueMM.value = ApplicationData.tapeLabel.labelEntity.tapeMargin
        isSettingAutoLength.value = ApplicationData.tapeLabel.labelEntity.autoLength
        isInputLabelLength.value = false
        isInputHorizontalMargin.value = false
    }

    /**
     * Published values are loaded first. Entries for this class in stateStore, written by onStop
     * or by a failure or finish in the background, then override them. Each entry is removed once
     * applied, and saveInstance is deleted so the saved snapshot is not loaded again.
     */
    open fun onStart() {
        Published.load(saveInstance = saveInstance)
        val className = this::class.java.simpleName
        ApplicationData.labelStateHolder.apply {
            val printPhase = this.printPhases[className]
            if (printPhase != null) {
                this@ViewModelBase.printPhase.value = printPhase
                this.printPhases.remove(className)
            }

            val tapeFeedStatus = this.tapeFeedStatuses[className]
            if (tapeFeedStatus != null) {
                this@ViewModelBase.tapeFeedStatus.value = tapeFeedStatus
                this.tapeFeedStatuses.remove(className)
            }

            val applicationError = this.applicationErrors[className]
            if (applicationError != null) {
                this@ViewModelBase.applicationError.value = applicationError
                this.applicationErrors.remove(className)
            }

            val printTapeKind = this.printTapeKinds[className]
            if (printTapeKind != null) {
                this@ViewModelBase.printTapeKind.value = printTapeKind
                this.printTapeKinds.remove(className)
            }

            val tapeKindSettingValue = this.tapeKindSettingValues[className]
            if (tapeKindSettingValue != null) {
                this@ViewModelBase.tapeKindSettingValue.value = tapeKindSettingValue
                this.tapeKindSettingValues.remove(className)
            }
        }
        saveInstance.delete()
    }

    /**
     * Stores the same five values that onStart reads back. It then clears
     * ApplicationData.isViewStarted and saves every Published value through saveInstance.
     */
    open fun onStop() {
        Timber.d("${this::class.java.simpleName}:onPause:applicationError=${applicationError.value}")
        ApplicationData.labelStateHolder.applicationErrors[this::class.java.simpleName] = applicationError.value
        ApplicationData.labelStateHolder.printPhases[this::class.java.simpleName] = printPhase.value
        ApplicationData.labelStateHolder.tapeFeedStatuses[this::class.java.simpleName] = tapeFeedStatus.value
        ApplicationData.labelStateHolder.printTapeKinds[this::class.java.simpleName] = printTapeKind.value
        ApplicationData.labelStateHolder.tapeKindSettingValues[this::class.java.simpleName] = tapeKindSettingValue.value
        ApplicationData.isViewStarted = false
        Published.save(saveInstance = saveInstance)
    }

    override fun onRemembered() {}

    override fun onAbandoned() = onForgotten()

    // The screens remember their view model, so the keyboard listener goes when the screen leaves.
    override fun onForgotten() {
        globalLayoutListener?.let {
            (context as Activity).window.decorView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
    }

    /**
     * Returns the cancelling text only after tapeFeedCancel. Otherwise it returns null and
     * tapeFeedProgressMessage supplies the text.
     */
    fun tapeFeedingMessage(): String? {
        val cancel = tapeFeedStatus.value.tapeFeedCanceled
        if (cancel) {
            return TextUtils2.getLocalizedString("printer_canceling", context)
        }
        return null
    }

    /**
     * Returns null once cancelled, so it never shows alongside tapeFeedingMessage. Start and
     * Prepare share the preparing text, and Processing text depends on whether the mode is Feed.
     * Every other phase returns null.
     */
    fun tapeFeedProgressMessage(mode: PrintTapeOperation): String? {
        val cancel = tapeFeedStatus.value.tapeFeedCanceled
        if (cancel) {
            return null
        }
        return when (tapeFeedStatus.value.tapeFeedPhase) {
            TapeFeedPhase.Prepare -> TextUtils2.getLocalizedString("printer_prepare", context)
            TapeFeedPhase.Start -> TextUtils2.getLocalizedString("printer_prepare", context)
            TapeFeedPhase.Processing -> {
                if (mode == PrintTapeOperation.Feed) {
                    TextUtils2.getLocalizedString("printer_feeding", context)
                } else {
                    TextUtils2.getLocalizedString("printer_feeding_cutting", context)
                }
            }
            else -> null
        }
    }



    /**
     * A cancel shows the cancelling text in every phase. GettingStatus and Prepare give null, and
     * WaitingForOtherUsing shows the preparing text. Other phases count total pages: 2 copies over
     * pages 2 to 4 give 2 × (4 − 2 + 1) = 6. Wi-Fi shows the current page out of 6; otherwise the
     * multiple-pages format is used when the total is above 1. Null copies give null.
     */
    @Composable
    fun printPrintingMessage(): String? {
        return if (printPhase.getStateValue().printCanceled) {
            TextUtils2.getLocalizedString("printer_canceling", context)
        } else {
            when (printPhase.getStateValue().printPhase) {
                PrintPhase.GettingStatus -> null

                PrintPhase.WaitingForOtherUsing -> TextUtils2.getLocalizedString("printer_prepare", context)

                PrintPhase.Prepare -> null

                else -> {
                    val result: String
                    val title = TextUtils2.getLocalizedString("common_printing", context)
                    val copies = ApplicationData.printParameter.copies ?: return null
                    val totalPages = copies * (endPage.getStateValue() - startPage.getStateValue() + 1)

                    Timber.d("totalPages: $totalPages wifi: ${printPhase.getStateValue().wifi}")
                    result = if (printPhase.getStateValue().wifi) {
                        val progress = String.format(
                            TextUtils2.getLocalizedString("printer_printing_progress", context),
                            currentPageNumber.getStateValue(),
                            totalPages
                        )
                        "${title} ${progress}"
                    } else {
                        String.format(
                            if (totalPages > 1) {
                                TextUtils2.getLocalizedString("printer_printing_multiple_pages", context)
                            } else {
                                TextUtils2.getLocalizedString("printer_printing_single_page", context)
                            },
                            totalPages
                        )
                    }
                    result
                }
            }
        }
    }

    /**
     * Returns null after a cancel, so only the printing message shows then. Processing and
     * WaitingForPrint use the use case's progress text.
     */
    @Composable
    fun printProgressMessage(): String? {
        if (printPhase.getStateValue().printCanceled) {
            return null
        }
        return when (printPhase.getStateValue().printPhase) {
            PrintPhase.GettingStatus, PrintPhase.Prepare -> {
                TextUtils2.getLocalizedString("printer_prepare", context)
            }
            PrintPhase.Processing, PrintPhase.WaitingForPrint -> {
                useCase.printingProgressMessage()
            }
            else -> null
        }
    }

    open fun checkCanShowPopup(): Boolean {
        return false
    }

    /**
     * Vibrates only when validation changed the text, that is, when the two strings differ.
     */
    fun validatedCheck(defaultText: String, checkText: String) {
        if (defaultText != checkText) {
            vibration()
        }
    }

    fun inputTextValidatedFailure() {
        isInputTextBad = false
        vibration()
    }

    /**
     * API 31 and later use VibratorManager's default vibrator; older versions use the deprecated
     * vibrator service.
     */
    private fun getVibrator(): Vibrator? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
    }

    /**
     * A 100 ms pulse at default amplitude. Any exception is caught, so a failing vibrator call
     * never reaches the caller.
     */
    fun vibration() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                getVibrator()?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                getVibrator()?.vibrate(100)
            }
        } catch (e: Exception) {
            // ignore error
        }
    }

    /**
     * Does nothing without a pending request, the label file that scanUrl took last. It sets the
     * state on that shared request object and sends it back to className's label flow, where
     * scanUrl reads the file on DiscardOk. If className has no registered flow, nothing is sent.
     */
    fun sendCustomUtiState(state: State, className: String) {
        val request = ApplicationData.labelStateHolder.stateUri ?: return
        request.state = state
        CoroutineScope(Dispatchers.Default).launch {
            SendCustomUtiStateAction(className, request)(this)
        }
    }

    fun getPrinterKindOfNormalTape(): List<Double> {
        return useCase.normalTapeWidths()
    }

    private fun printPreprocessing() {
    }

    /**
     *　入力値を検証して、表示値を更新する
     *　ずれた値の計算や計算誤差も考慮
     */
    @Throws(ParseException::class)
    fun validateLabelLength() {
        val labelLengthUnit = this.resolveUnit()
        val df = (java.text.DecimalFormat.getInstance()) as java.text.DecimalFormat
        df.isParseBigDecimal = true

        // Empty text is replaced with the minimum length in the current unit and flagged, and the
        // function returns without parsing.
        if (labelLengthInputText.value == "") {
            when (labelLengthUnit) {
                SupportedUnit.mm -> {
                    labelLengthInputText.value = "10"
                }
                SupportedUnit.inch -> {
                    var length = (UnitUtil.MMToIn(10.0) * 100.0)
                    length = Math.rint(length) / 100.0
                    labelLengthInputText.value = "${length}"
                }
            }
            isInputTextBad = true
            return
        }

        val currentValueDouble = df.parse(labelLengthInputText.value)?.toDouble()?.roundTo(2) ?: 0.0

        when (labelLengthUnit) {
            SupportedUnit.mm -> {
                if ((currentValueDouble < 10.0) || (currentValueDouble > 1000.0)) {
                    isInputTextBad = true
                }
                val resultValue = Math.max(Math.min(currentValueDouble, 1000.0), 10.0)
                labelLengthInputText.value = "${Math.rint(resultValue).toInt()}"
            }
            // Both bounds and the input are rounded to two decimals before comparing. For example,
            // "40" is flagged and clamped to 39.37.
            SupportedUnit.inch -> {
                if ((currentValueDouble < Math.rint(UnitUtil.MMToIn(10.0) * 100.0) / 100.0)
                    || (currentValueDouble > Math.rint(UnitUtil.MMToIn(1000.0) * 100.0) / 100.0)
                ) {
                    isInputTextBad = true
                }
                //  1000mm = 39.37in
                val resultValue = Math.max(
                    Math.min(
                        Math.rint((currentValueDouble * 100.0)) / 100.0,
                        Math.rint((UnitUtil.MMToIn(1000.0) * 100.0)) / 100.0,
                    ),
                    Math.rint((UnitUtil.MMToIn(10.0) * 100.0)) / 100.0
                )
                labelLengthInputText.value = resultValue.toDecimalString(2)
            }
        }
    }

    /**
     *　横方向テープ余白の入力値を検証して、表示値を更新する
     *　ずれた値の計算や計算誤差も考慮
     */
    @Throws(ParseException::class)
    fun validateHorizontalMargin() {
        val labelLengthUnit = this.resolveUnit()
        val df = (java.text.DecimalFormat.getInstance()) as java.text.DecimalFormat
        df.isParseBigDecimal = true

        if (horizontalMarginInputText.value == "") {
            when (labelLengthUnit) {
                SupportedUnit.mm -> {
                    horizontalMarginInputText.value = "1"
                }
                SupportedUnit.inch -> {
                    horizontalMarginInputText.value = "${(Math.rint((UnitUtil.MMToIn(1.0) * 100.0)) / 100.0)}"
                }
            }
            isInputTextBad = true
            return
        }

        val currentLabelValueDouble = when (labelLengthUnit) {
            SupportedUnit.mm -> {
                df.parse(labelLengthInputText.value)?.toDouble()?.roundTo(2) ?:0.0
            }
            SupportedUnit.inch -> {
                UnitUtil.inToMM(df.parse(labelLengthInputText.value)?.toDouble()?.roundTo(2) ?: 0.0)
            }
        }

        val currentValueDouble = df.parse(horizontalMarginInputText.value)?.toDouble()?.roundTo(2) ?:0.0

        val maxValue = if (isSettingAutoLength.value) {
            50.0
        } else {
            (currentLabelValueDouble / 2).let {
                if (it > 50.0) {
                    50.0
                } else {
                    it
                }
            }
        }

        when (labelLengthUnit) {
            SupportedUnit.mm -> {

                if ((currentValueDouble < 1.0) || (currentValueDouble > maxValue)) {
                    isInputTextBad = true
                }
                var resultValue = Math.max(Math.min(currentValueDouble, maxValue), 1.0)
                horizontalMarginInputText.value = "${Math.floor(resultValue).toInt()}"
            }
            SupportedUnit.inch -> {
                // The inch maximum rounds up at the 50 mm cap and down otherwise. The input is
                // floored to two decimals before clamping.
                val maxInch = if (maxValue == 50.0) {
                    Math.ceil(UnitUtil.MMToIn(maxValue) * 100.0) / 100.0
                } else {
                    Math.floor(UnitUtil.MMToIn(maxValue) * 100.0) / 100.0
                }

                if ((currentValueDouble < (UnitUtil.MMToIn(1.0) * 100.0) / 100.0)
                    || (currentValueDouble > maxInch)
                ) {
                    isInputTextBad = true
                }
                val resultValue = Math.max(
                    Math.min(
                        Math.floor(currentValueDouble * 100.0) / 100.0,
                        maxInch
                    ),
                    Math.ceil(UnitUtil.MMToIn(1.0) * 100.0) / 100.0
                )
                horizontalMarginInputText.value = resultValue.toDecimalString(2)
            }
        }
    }

    /**
     * The overridable closeKeyboardAndEtc hook runs first. The dialog then opens with both text
     * fields in the display unit.
     */
    open fun openLabelSetting() {
        closeKeyboardAndEtc()
        labelLengthInputText.value = getUnitValueString(labelLengthSettingValue.value)
        horizontalMarginInputText.value = getUnitValueString(horizontalMarginValueMM.value)
        isLabelSetting.value = true
    }

    open fun labelSetting(isPrinterConnect: Boolean = false) {

    }

    /**
     * Uses the stored "Unit" preference when it parses. Otherwise it falls back to the context's
     * unit and then the default unit; the !! throws if the default is null.
     */
    private fun resolveUnit(): SupportedUnit {
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        // 一度も設定したことがない場合の既定値
        return if(!sharedPreferences.contains("Unit")) {
            SupportedUnit.fromContext(context) ?: SupportedUnit.defaultUnit()!!
        }else {
            SupportedUnit.fromRawValue(sharedPreferences.getString("Unit","")!!)
                ?: SupportedUnit.fromContext(context) ?: SupportedUnit.defaultUnit()!!
        }
    }

    /**
     * For example, a 12 mm width with a 2 mm margin gives 40 + 4 = 44, and a 24 mm width gives 54.
     * The margin comes from the dialog value, not from the label.
     */
    fun getDefaultLabelLength(width: Double): Double {
        val length = when {
            // テープ幅が 18mm 以下の場合は 40mm
            width <= 18.0 -> 40.0
            else -> 50.0
        }
        return length + (horizontalMarginValueMM.value * 2)
    }

    /**
     * Resolves the unit the same way resolveUnit does. In mm, the value rounds to an integer, so
     * 44.6 gives "45". In inches, scaling by 100 before conversion and dividing after gives two
     * decimals, so 1000 mm gives "39.37".
     */
    fun getUnitValueString(value: Double): String {
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        // 一度も設定したことがない場合の既定値
        val labelLengthUnit = if(!sharedPreferences.contains("Unit")) {
            SupportedUnit.fromContext(context) ?: SupportedUnit.defaultUnit()!!
        }else {
            SupportedUnit.fromRawValue(sharedPreferences.getString("Unit","")!!)
                ?: SupportedUnit.fromContext(context) ?: SupportedUnit.defaultUnit()!!
        }

        return when (labelLengthUnit) {
            SupportedUnit.mm -> Math.rint(value).toInt().toString()
            SupportedUnit.inch -> (Math.rint(UnitUtil.MMToIn(value * 100.0)) / 100.0).toDecimalString(2)
        }
    }

    /**
     * Throws away dialog edits by reloading every working copy from the current label, then closes
     * the dialog and the picker.
     */
    open fun labelSettingCancelAction() {
        isInputLabelLength.value = false
        isInputHorizontalMargin.value = false
        isSettingAutoLength.value = ApplicationData.tapeLabel.labelEntity.autoLength
        labelWidthSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeWidth
        tapeKindSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeKind
        labelLengthSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeLength
        horizontalMarginValueMM.value = ApplicationData.tapeLabel.labelEntity.tapeMargin
        isLabelSetting.value  = false
        isShowPicker.value = false
    }

    /**
     * Writes the dialog values into the current label. With auto length on, the length comes from
     * getDefaultLabelLength for the chosen width and is copied back into the dialog. The margin,
     * width and kind are then stored as three separate asynchronous preference writes.
     */
    open fun labelSettingOkAction() {
        ApplicationData.tapeLabel.labelEntity.autoLength = isSettingAutoLength.value

        if (!isSettingAutoLength.value) {
            ApplicationData.tapeLabel.labelEntity.tapeLength = labelLengthSettingValue.value
        }else {
            ApplicationData.tapeLabel.labelEntity.tapeLength = getDefaultLabelLength(labelWidthSettingValue.value)
            labelLengthSettingValue.value = ApplicationData.tapeLabel.labelEntity.tapeLength
        }
        ApplicationData.tapeLabel.labelEntity.tapeMargin = horizontalMarginValueMM.value
        ApplicationData.tapeLabel.labelEntity.tapeWidth = labelWidthSettingValue.value
        ApplicationData.tapeLabel.labelEntity.tapeKind = tapeKindSettingValue.value
        printTapeWidth.value = labelWidthSettingValue.value.toInt()
        printTapeKind.value = tapeKindSettingValue.value
        val tapeWidth = ApplicationData.printParameter.tapeWidth
        if (tapeWidth == null || tapeWidth.mm().toInt() != labelWidthSettingValue.value.toInt()) {
        }
        isLabelSetting.value  = false
        isShowPicker.value = false

        // テープ余白を保存
        context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).
            edit().apply {
                putFloat("TapeMargin",horizontalMarginValueMM.value.toFloat())
            }.apply()
        //テープ幅を保存
        context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).
            edit().apply {
                // A width with no enum entry is stored as 0. One that maps to None throws, after
                // the label fields and the margin preference have already been written.
                putInt("PrinterTapeWidth",
                if(LWPrintTapeWidthEnum.fromMM(labelWidthSettingValue.value) == null){
                    0
                }else {
                    LWPrintTapeWidthEnum.fromMM(labelWidthSettingValue.value)?.let{
                        if(it == LWPrintTapeWidthEnum.None){
                            throw Exception("TapeWidthNone")
                        }else{
                            it
                        }
                    }!!.rawValue
                }
            )
            }.apply()

        //テープ種別を保存
        context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).
        edit().apply {
            putString("PrinterTapeKind",
                tapeKindSettingValue.value.name
            )
        }.apply()

    }

    
    /**
     * Collects the specialized tapes that match the requested kind; a tube kind matches every tube
     * tape. With no match, it falls back to normal tape at the nearest supported width. A tube
     * request returns the last entry of exactly that kind, or else the last tube entry, and
     * ignores mm. Other kinds keep the requested kind and take the nearest matching width.
     */
    fun updateTapeWidthToPrinterKindOfTape(tapeKind: TapeKind, mm: Double): TapeKindAndWidth {
        val supportedSpecializedTape = supportedSpecializedTape()
        val list = mutableListOf<TapeKindAndWidth>()
        for(tape in supportedSpecializedTape) {
            if(tapeKind.isTubeTape()) {
                if(tape.kind.isTubeTape()) {
                    list.add(tape)
                }
            } else {
                if(tape.kind == tapeKind) {
                    list.add(tape)
                }
            }
        }
        if(list.isEmpty()) {
            // 一般テープ
            return TapeKindAndWidth(TapeKind.tape, useCase.nearestWidth(getPrinterKindOfNormalTape(), mm))
        }
        // 指定されたチューブ
        if(tapeKind.isTubeTape()) {
            if (list.isNotEmpty()) {
                val matchTape = list.lastOrNull { it.kind == tapeKind }
                if (matchTape != null) {
                    return matchTape
                }
                return list.last()
            }
        }
        val supportedTape = list.map{ it.width }
        val width = useCase.nearestWidth(supportedTape, mm)
        return TapeKindAndWidth(tapeKind, width)
    }

    /**
     * Builds a new unsaved Published on every call, starting true when the current link equals
     * link. Whenever it is set while its old value was false, it navigates back to baseLink and
     * then calls labelSetting(true).
     */
    open fun getIsNavigationActive(link: NavigationLinks, baseLink: NavigationLinks): Published<Boolean> {
        return Published(
            navigationLink.value == link ,
            didSet = { oldValue, _, _ ->
                if (!oldValue) {
                    this.backNavigation(baseLink)
                    labelSetting(true) // 最後にやる
                }
            },
            key = null
        )
    }

    open fun navigation(link: NavigationLinks) {
        navigationLink.value = link
    }

    /**
     * The link changes at once. The destination slots are cleared 300 ms later on the main thread.
     */
    fun backNavigation(baseLink: NavigationLinks) {
        navigationLink.value = baseLink
        Handler(Looper.getMainLooper()).postDelayed({
            removeNavigationLink()
        },300)
    }

    open fun closeKeyboardAndEtc() {
    }

    /**
     * Sends the current status to every registered channel, including this instance's own.
     * Channel() is a rendezvous channel, so each send waits until that channel's collector takes
     * the value.
     */
    fun sendPrinterConnectStatus() {
        CoroutineScope(Dispatchers.Default).launch {
            val channels = synchronized(subjectPrinterStatus) { subjectPrinterStatus.toList() }
            for ((key, channel) in channels) {
                Timber.d("$key $printerConnectStatus")
                channel.send(printerConnectStatus.value)
            }
        }
    }

    /**
     * An overridable hook that connectPrinter calls with the connection result and status.
     */
    open fun connectPrinterReceiveStatus(printer: PrinterInformation?, status: PrinterStatus?) {Timber.d("$printer $status")}

    /**
     * The channel is created each time with the same id and high importance. The second
     * setContentTitle replaces the app name. The fixed notification id 1 makes each notification
     * replace the previous one. Tapping it opens MainActivity.
     */
    fun sendNotification(context: Context, ticker: String, title: String, message: String) {
        val name = TextUtils2.getLocalizedString("print_notifications", context)
        val channelId = "retriever_Channel_1"
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, name, importance)
        val builder: Notification.Builder = Notification.Builder(context)
        builder.setSmallIcon(R.drawable.notification)
        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
        builder.setContentTitle(context.getString(R.string.app_name))
        builder.setContentText(message)
        builder.setTicker(ticker)
        builder.setContentTitle(title)
        builder.setCategory(Notification.CATEGORY_PROGRESS)
        builder.setPriority(Notification.PRIORITY_DEFAULT)
        builder.setChannelId(channelId)
        val resultIntent = Intent(context, MainActivity::class.java)
        val stackBuilder = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(stackBuilder)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
        notificationManager.notify(1, builder.build())
    }
}
