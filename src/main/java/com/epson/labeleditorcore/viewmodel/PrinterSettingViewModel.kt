/*
 * View model for the printer settings screen. onStart registers ApplicationData listeners that
 * route feed abort, phase, finish and custom-UTI notifications into this instance's local
 * handlers. Those handlers update tapeFeedStatus, applicationError and the connection state.
 * onStart also restores per-screen state that labelStateHolder keeps under the key
 * "PrinterSettingViewModel". Navigating to PrinterConnect stores a lambda that builds the router
 * view. backHandler unwinds a pending dispose prompt, an error or a feed before it closes
 * navigation.
 */
package com.epson.labeleditorcore.viewmodel

import formatting.ExceptionFormatter
import androidx.lifecycle.SavedStateHandle
import android.content.Context
import app.datastore.LabelPrinterRepository
import app.frame.PrintManager
import app.printer.error.PrintError
import logging.AppLogger
import app.print.AppSettings
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.repository.PrintStatusError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import routing.PrinterRouter

@Suppress("MemberVisibilityCanBePrivate")
class PrinterSettingViewModel(
    context: Context,
    savedStateHandle: SavedStateHandle,
    private val router: PrinterRouter,
    val isNavigationActive: Published<Boolean>,
    val isLabelLoaded: Published<Boolean>,
    val configuredTapeData: TapeKindAndWidth,
) : ViewModelBase(
        context = context,
        savedStateHandle = savedStateHandle,
        navigationLink = NavigationLinks.PrinterSetting,
    ) {
    private val printerSettingUseCase = PrintManager(context = context)
    /**
     * Starts as All. onStart overwrites it with the holder's one-shot value, and
     * selectDiscoverPattern also sets it; it is read when the PrinterConnect view is built.
     */
    var discoverPattern: Constants.DiscoverPattern = Constants.DiscoverPattern.All
        private set

    /**
     * カスタムUTIの状態通知を受け取る
     */
    private fun customUtiNoticeLocal(state: State) {
        // Only State.Start is handled; every other state is ignored.
        when (state) {
            State.Start -> {
                // ラベルをdisposeするか確認する
                if (ApplicationData.isConnected) {
                    // The flag is written on the main dispatcher, whichever thread delivered the
                    // notification.
                    CoroutineScope(Dispatchers.Main).launch {
                        isDisposeLabel.value = true
                    }
                } else {
                    sendCustomUtiState(State.DiscardOk, className = "PrinterSettingViewModel")
                }
            }

            else -> {
            }
        }
    }

    /**
     * テープフィード失敗
     */
    private fun tapeFeedFailureLocal(error: PrintAbortError) {
        // Error phase and message are set before any check, so every abort shows an error.
        tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Error, tapeFeedCanceled = false)
        applicationError.value = PrintError.PrinterError(message = ExceptionFormatter().format(error))
        // With no status and no connection detail there is nothing further to inspect.
        if (error.error == null && error.connectionStatus == null) {
            return
        }
        AppLogger.instance.apply {
            log("${error.error} ${error.connectionStatus}")
            // Only NoError status combined with CommunicationError is treated as a lost
            // connection: printerInfo is cleared, Disconnect is set and broadcast.
            if (error.error == PrintStatusError.NoError &&
                error.connectionStatus == PrintConnectionStatus.CommunicationError
            ) {
                ApplicationData.printerInfo = null
                printerConnectStatus.value = PrinterConnectStatus.Disconnect
                sendPrinterConnectStatus()
            }
        }
    }

    /**
     * テープラベルを反映し、遷移先の画面へ状態を通知する
     */
    override fun completionUrl(tapeLabel: TapeLabel?) {
        // A null label changes nothing, not even navigation.
        if (tapeLabel == null) return
        ApplicationData.tapeLabel = tapeLabel
        CoroutineScope(
            Dispatchers.Main,
        ).launch {
            isNavigationActive.value = false
        }
        AppLogger.instance.log(
            "${ApplicationData.currentNavigation} ${ApplicationData.defaultNavigation}",
        )
        // Every branch replies DiscardOk; only the target differs. Example: link PrinterSetting
        // with currentNavigation Home gives Home's viewModelName, while a Home link or a LabelEdit
        // current navigation gives LabelEdit.
        val (details, viewModelName) =
            run {
                if (navigationLink.value == NavigationLinks.Home) {
                    State.DiscardOk to NavigationLinks.LabelEdit.viewModelName
                } else if (ApplicationData.currentNavigation == NavigationLinks.LabelEdit) {
                    State.DiscardOk to NavigationLinks.LabelEdit.viewModelName
                } else {
                    State.DiscardOk to NavigationLinks.Home.viewModelName
                }
            }
        sendCustomUtiState(details, viewModelName)
    }

    /**
     * onStart
     */
    override fun onStart() {
        // 通知リスナー設定
        ApplicationData.apply {
            // Listeners are replaced on every onStart, so callbacks reach the most recently
            // started instance.
            onAbortListener = { error -> tapeFeedFailureLocal(error) }
            onPhaseListener = { value ->
                tapeFeedReceiveValueLocal(value = value)
            }
            tapeFeedFinishedRefreshed = { tapeFeedFinishedLocal() }
            customUtiNoticeRefreshed = { customUtiNoticeLocal(state = it) }
        }
        val loader: AppSettings = ApplicationData.labelStateHolder
        // Item1: ApplicationError
        val itemApplicationError = loader.applicationErrors["PrinterSettingViewModel"]
        // A stored error only overwrites the current one when present.
        if (itemApplicationError != null) {
            applicationError.value = itemApplicationError
        }
        // Item2: TapeFeedPhase
        val itemTapeFeedStatus = loader.tapeFeedStatuses["PrinterSettingViewModel"]
        // A feed that completed while the screen was stopped, with no error, resets the repository
        // phase to None. It then calls the finished listener registered above, which marks
        // tapeFeedStatus Complete; this relies on registration coming first.
        if (itemTapeFeedStatus?.tapeFeedPhase == TapeFeedPhase.Complete &&
            applicationError.value == PrintError.NoError
        ) {
            LabelPrinterRepository.tapeFeedPhase = TapeFeedPhase.None
            if (applicationError.value == PrintError.NoError) {
                ApplicationData.tapeFeedFinishedRefreshed()
            }
        }
        super.onStart()

        AppLogger.instance.log(
            "${navigationLink.value} ${isNavigationActive.value} ${ApplicationData.isPrinterChecked} ${ApplicationData.isLabelLoaded}",
        )
        // The navigation flag stays set only while on PrinterSetting or PrinterConnect.
        if (navigationLink.value != NavigationLinks.PrinterSetting && navigationLink.value != NavigationLinks.PrinterConnect) {
            this.isNavigationActive.value = false
        }
        // discoverPatternの更新
        loader.discoverPattern.let {
            // The pattern is consumed once and the holder is reset to All, so a later start
            // without a new request uses All.
            discoverPattern = it
            loader.discoverPattern = Constants.DiscoverPattern.All
        }
        // 指定があればPrinterConnectViewを直接開く
        if (loader.shouldOpenPrinterConnect && navigationLink.value == NavigationLinks.PrinterSetting) {
            navigation(NavigationLinks.PrinterConnect)
        }
        // SaveInstanceを削除
        saveInstance.delete()
        // wasStopped is true only between onStop and the next onStart.
        loader.wasStopped = false
        if (navigationLink.value == NavigationLinks.PrinterSetting) {
            ApplicationData.fontReceived = true
        }
    }

    override fun onStop() {
        super.onStop()
        ApplicationData.labelStateHolder.wasStopped = true
    }

    /**
     * テープフィード完了
     */
    private fun tapeFeedFinishedLocal() {
        tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Complete, tapeFeedCanceled = false)
        AppLogger.instance.log("${tapeFeedStatus}.value.tapeFeedPhase")
    }

    /**
     * Only Prepare and Processing are mapped here; Complete and Error come from
     * tapeFeedFinishedLocal and tapeFeedFailureLocal, and other phases leave the status unchanged.
     */
    private fun tapeFeedReceiveValueLocal(value: PrintPrintingPhase) {
        AppLogger.instance.log("#2958 $value PrinterSettingViewModel")
        when (value) {
            PrintPrintingPhase.Prepare -> {
                tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Prepare, tapeFeedCanceled = false)
            }

            PrintPrintingPhase.Processing -> {
                tapeFeedStatus.value = TapeFeedStatus(TapeFeedPhase.Processing, tapeFeedCanceled = false)
            }

            else -> {
            }
        }
    }

    /**
     * Order of precedence: a pending dispose prompt is answered DiscardCancel, an error is
     * cleared, a cancellable feed is cancelled, a feed still in progress absorbs the press, and
     * otherwise navigation closes.
     */
    fun backHandler() {
        if (isDisposeLabel.value) {
            val ataCopy: State = State.DiscardCancel
            sendCustomUtiState(ataCopy, className = "PrinterSettingViewModel")
            return
        }
        val aBackHandler: PrinterSettingViewModel
        if (this.applicationError.value.hasError()) {
            val endErrorData: PrintError.NoError = PrintError.NoError
            aBackHandler = this
            aBackHandler.applicationError.value = endErrorData
        } else {
            aBackHandler = this
            if (aBackHandler.tapeFeedStatus.value.cancellable) {
                aBackHandler.tapeFeedCancel()
                return
            }
            if (aBackHandler.tapeFeedStatus.value.isProgress) {
                return
            }
            aBackHandler.isNavigationActive.value = false
        }
    }

    override fun connectPrinterReceiveStatus(
        printer: PrinterInformation?,
        status: PrinterStatus?,
    ) {
        super.connectPrinterReceiveStatus(printer, status)
        AppLogger.instance.log("$printer $status")
    }

    /**
     * Routed through ApplicationData so it reaches the handler onStart registered,
     * customUtiNoticeLocal.
     */
    override fun customUtiNotice(state: State) {
        ApplicationData.customUtiNoticeRefreshed(state)
    }

    override fun navigation(link: NavigationLinks) {
        when (link) {
            NavigationLinks.PrinterConnect -> {
                // The lambda reads discoverPattern and the other arguments when it is invoked, not
                // when it is stored.
                printerConnectView.value = {
                    router.show(
                        context,
                        savedStateHandle,
                        discoverPattern,
                        this.getIsNavigationActive(link, NavigationLinks.PrinterSetting),
                        isNavigationActive,
                        configuredTapeData,
                        isLabelLoaded,
                    )
                }
            }

            else -> {}
        }
        // The base navigation runs for every link, including PrinterConnect after its view lambda
        // is stored.
        super.navigation(link)
    }

    fun selectDiscoverPattern(pattern: Constants.DiscoverPattern) {
        // The pattern is set before navigating so the PrinterConnect view uses it.
        discoverPattern = pattern
        navigation(NavigationLinks.PrinterConnect)
    }
}
