/*
 * Backs the printer connection screen: it discovers printers, connects to the chosen one, and
 * compares the printer's loaded tape with the tape the label was configured for. Discovery runs as
 * discoverSetup, then startDiscover, which turns each list received from the repository's channel
 * into a fresh value of printers on the main thread. Selecting a printer sets
 * isGettingPrinterStatus, queries the status, and then either raises a tape width confirmation
 * error or navigates back. Much of the state lives in ApplicationData, such as the printer, the
 * label, the refresh flag and the notice callback, so changes here are seen across the app.
 */
package com.epson.labeleditorcore.viewmodel

import formatting.ExceptionFormatter
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintStatusError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import app.text.TextUtils2
import app.printer.error.PrintError
import app.frame.PrinterListStore

class PrinterConnectViewModel(
    context: Context,
    savedStateHandle: SavedStateHandle,
    val discoverPattern: Constants.DiscoverPattern,
    val isFirstNavigationActive: Published<Boolean>,
    val isLabelLoaded: Published<Boolean>,
    val configuredTapeData: TapeKindAndWidth
) : ViewModelBase(context,savedStateHandle,navigationLink = NavigationLinks.PrinterConnect) {

    private val printerConnectUseCase = PrinterListStore(context)
    val printers = Published<List<PrinterInformation>>(arrayListOf(),name = "PRINTERS")

    /**
     * Every assignment is logged and copied into ApplicationData.isRefreshing, so the global
     * refresh flag always follows this busy state.
     */
    val isGettingPrinterStatus = Published<Boolean>(false, didSet = {
        value, oldValue, data ->
        AppLogger.logWriter.write("#3588 isGettingPrinterStatus:"+value)
        ApplicationData.isRefreshing = value }, key = null)
    override fun customUtiNotice(state: State) {
        ApplicationData.customUtiNoticeRefreshed(state)
    }
    override fun completionUrl(tapeLabel: TapeLabel?) {

        // A null label is ignored, and no navigation or state message is sent.
        if(tapeLabel == null){return}
        ApplicationData.tapeLabel= tapeLabel
        // The target is the label editor when this screen was reached from Home or the editor is
        // already current; otherwise it is Home.
        val clsNm = if(navigationLink.value == NavigationLinks.Home || (ApplicationData.currentNavigation == NavigationLinks.LabelEdit)){
            NavigationLinks.LabelEdit.viewModelName
        }else{
            NavigationLinks.Home.viewModelName
        }
        sendCustomUtiState(State.DiscardOk,clsNm)
        CoroutineScope(Dispatchers.Main).launch {
            isFirstNavigationActive.value=false
        }
    }
    /**
     * Only the Start state is handled. When a printer is connected, the user is asked to dispose
     * the current label through isDisposeLabel; otherwise DiscardOk is answered at once.
     */
    private fun customUtiNoticeLocal(state: State){
        if(state != State.Start){return}
        if(ApplicationData.isConnected){
            CoroutineScope(Dispatchers.Main).launch {
                isDisposeLabel.value = true
            }
        }else {
            sendCustomUtiState(State.DiscardOk,PrinterConnectViewModel::class.java.simpleName)
        }

    }

    override fun onStart() {
        // Installs this screen's handler before the base start logic runs, replacing whatever
        // handler another screen registered.
        ApplicationData.customUtiNoticeRefreshed = {
            it ->
            customUtiNoticeLocal(it)
        }
        super.onStart()
        ApplicationData.labelStateHolder.isStopped = false
        ApplicationData.fontReceived = true
    }
    override fun onStop() {
        super.onStop()
        ApplicationData.labelStateHolder.isStopped = true
        // Records which discovery pattern was in use when the screen stopped, together with the
        // stopped flag.
        ApplicationData.labelStateHolder.discoverPattern = discoverPattern 
    }

    fun discoverSetup(pattern: Constants.DiscoverPattern){
        printerConnectUseCase.printerRepository.discoverSetup(printerConnectUseCase.context, pattern)
    }

    fun setPrinter(printer:PrinterInformation){
        // The busy flag is raised before the status request and is cleared on every path inside
        // the callback.
        isGettingPrinterStatus.value = true
        printerConnectUseCase.printerRepository.setPrinter(printerConnectUseCase.context, printer)
        ApplicationData.printerInfo = printer

        AppLogger.logWriter.write("${printer.mdl}")
        this.printerStatus(){
            status ->
            if(!ApplicationData.isLabelPrinting){
                isGettingPrinterStatus.value = false
                return@printerStatus}
            AppLogger.logWriter.write("${printer.mdl} ${status?.connectStatus?.rawValue} ${status?.statusError?.rawValue}")

            isGettingPrinterStatus.value = false
            AppLogger.logWriter.write("isGettingPrinterStatus:${isGettingPrinterStatus.value} ")
            // A null connectStatus is handled as no reply: an internal printer error is shown, the
            // connection is marked Disconnect, and the global printer is cleared.
            if(status?.connectStatus != null ) {
                val context :Context  = this.context
                val configuredTapeKindAndWidth= updateTapeWidthToPrinterKindOfTape(configuredTapeData.kind,configuredTapeData.width)
                val printerTapeWidthMM = printerTapeWidth.mm()
                val printerKindOfTapeFromStatus = tapeKindFromStatus(status).kind()?:TapeKind.tape
                val isNormal = printerKindOfTapeFromStatus.isNormalTape() && configuredTapeKindAndWidth.kind.isNormalTape()
                // An alert is shown only for a width mismatch between two normal tapes with a
                // known printer width. For example, a 12 mm configured tape with an 18 mm tape
                // reported by the printer gives an alert, while 12 against 12 navigates back.
                val showAlert = (configuredTapeKindAndWidth.width != printerTapeWidthMM)&&isNormal&& (printerTapeWidth != LWPrintTapeWidthEnum.None) && (printerTapeWidth != LWPrintTapeWidthEnum.Unknown)
                if(showAlert) {
                    val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
                    // The unit is resolved in this order: the saved "Unit" preference if it
                    // parses, then the context default, then LabelUnit's default.
                    val defaultUnit = if (!sharedPref.contains("Unit")) {
                        SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
                    } else {
                        SupportedUnit.fromRawValue(
                            sharedPref.getString(
                                "Unit",
                                ""
                            )!!
                        ) ?: SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(
                            LabelUnit().defaultUnit()
                        )!!
                    }

                    val prefTapeWidth = configuredTapeData.kind.showWidth(
                        this.context, configuredTapeData.width, defaultUnit, true
                    )
                    val printerTapeWidthString = printerKindOfTapeFromStatus.showWidth(
                        this.context , printerTapeWidthMM, defaultUnit, true)
                    // The first placeholder receives the configured width and the second the
                    // printer's width, both formatted in the resolved unit.
                    val message = String.format(TextUtils2.getLocalizedString("tape_confirm_message", this.context),prefTapeWidth,printerTapeWidthString)
                    applicationError.value =  PrintError.ConnectTapeWidthError(message)
                }else{
                    printerSelectedBackNavigation()
                }


                // Connect is set even when the width alert is shown, as long as a printer is still
                // stored.
                if(ApplicationData.printerInfo != null) {
                    printerConnectStatus.value = PrinterConnectStatus.Connect
                }

            }else{
                applicationError.value =  PrintError.PrinterError("printer_error_internal_00000")
                printerConnectStatus.value = PrinterConnectStatus.Disconnect
                ApplicationData.printerInfo = null
            }
            // Runs after both branches, so listeners always receive the status that was just
            // decided.
            sendPrinterConnectStatus()

        }


    }

    fun startDiscover(){

        // Discovery is collected off the main thread, and the channel is kept on the store.
        // consumeEach loops until the channel closes and then cancels it.
        CoroutineScope(Dispatchers.Default).launch {
            val printerList = printerConnectUseCase.printerRepository.startDiscover(printerConnectUseCase.context)
            printerConnectUseCase.printers = printerList
            printerList.consumeEach { it ->
                CoroutineScope(Dispatchers.Main).launch {
                    // Each received list is copied into a new list and replaces printers
                    // completely, so removed printers disappear from the screen.
                    val printers = arrayListOf<PrinterInformation>()
                    it.map {
                        AppLogger.logWriter.write("bonjourName:${it.bonjourName}")
                        printers.add(it)
                    }
                    this@PrinterConnectViewModel.printers.value = printers
                }
            }
        }
    }

    fun stopDiscover(){
        printerConnectUseCase.printerRepository.stopDiscover()
    }

    fun printerSelectedBackNavigation(){
        if (isFirstNavigationActive.value==true) {
            isFirstNavigationActive.value=false
        }

    }

    fun reloadPrinterList(){
        // The order matters: the old discovery is stopped and the list cleared before a new setup
        // and start, so stale results do not mix with new ones.
        stopDiscover()
        printers.value=emptyList()
        discoverSetup(discoverPattern)
        startDiscover()
    }

    fun updateTapeWidthToPrinterTapeWidth(){
        isGettingPrinterStatus.value = true
        // Any previous error is cleared first, so only the result of this status check is shown.
        applicationError.value = PrintError.NoError
        printerStatus(){status ->

            isGettingPrinterStatus.value = false
            if(status?.connectStatus == null) {

                applicationError.value =  PrintError.PrinterError(ExceptionFormatter().format(PrintAbortError(null)) )
                printerConnectStatus.value = (PrinterConnectStatus.Disconnect)
                ApplicationData.printerInfo = null
            }else if(status.statusError != PrintStatusError.NoError){
                applicationError.value =  PrintError.PrinterError(ExceptionFormatter().format(PrintAbortError(status)) )
            }else{
                val configTapeWidth = this.printerTapeWidth.mm()
                ApplicationData.tapeLabel.labelEntity.tapeWidth = configTapeWidth
                val sharedPref = this.context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
                with(sharedPref.edit()) {
                    // A known, non-None width is stored by its raw value, and a width without a
                    // matching enum is stored as 0. None throws inside the editor block before
                    // apply, so nothing is written.
                    val tapeWidth : LWPrintTapeWidthEnum? = configTapeWidth.let { LWPrintTapeWidthEnum.fromMM(it) }
                    if(tapeWidth != null) {
                        if(tapeWidth != LWPrintTapeWidthEnum.None) {
                            putInt("PrinterTapeWidth", tapeWidth.rawValue)
                        }else{
                            throw Exception("TapeWidthNone")
                        }
                    }else{
                        putInt("PrinterTapeWidth", 0)
                    }
                    apply()
                }
                isLabelLoaded.value=false
                ApplicationData.printParameter.tapeWidth?.let {
                    // Widths are compared as whole millimetres. For example, a 12 mm print
                    // parameter against a new 18 mm tape turns auto width off.
                    if(LWPrintTapeWidthEnum.fromInt(it.rawValue).mm().toInt() != configTapeWidth.toInt()){
                        setIsAutoWidth(false)
                    }
                }

                this.printerSelectedBackNavigation()
            }

        }

    }

    fun backHandler(): Boolean {
        // Returns true when the back press was handled here: a pending dispose prompt is
        // cancelled, or a shown error is dismissed. False lets the default back handling run.
        return if (isDisposeLabel.value!!) {
            sendCustomUtiState(State.DiscardCancel, PrinterConnectViewModel::class.java.simpleName)
            true
        } else {
            if(applicationError.value != PrintError.NoError){
                applicationError.value = PrintError.NoError
                true
            }else{
                false
            }
        }
    }
}
