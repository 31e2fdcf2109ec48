/*
 * Drives a print preview screen. It keeps the print settings and the page range as Published
 * values and renders a preview bitmap of the current label off the main thread. Printing runs
 * through the base class's print and resumePrint, with checks on tape width and tape support.
 * Setting changes go both to ApplicationData.printParameter and to the "LabelEditorMobilePreference"
 * shared preferences. onStart restores the state parked in ApplicationData.labelStateHolder and
 * installs the ApplicationData callbacks that route printer events (abort, done, cancel, printing
 * phase) back to this instance; onStop parks that state again.
 */
package com.epson.labeleditorcore.viewmodel

import completion.PrintCompletedHandler

import android.content.Context
import android.graphics.Bitmap

import com.epson.labeleditorcore.common.util.LabelUnit
import androidx.lifecycle.SavedStateHandle

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.repository.PrintStatusError

import app.printer.error.PrintError

import app.text.TextUtils2
import helper.TapeResolution

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.AppLogger as Logger

import formatting.ExceptionFormatter

import printer.PrintPhaseStore
import app.datastore.PreferenceStore


import app.frame.DefaultPrintManager

/**
 * nowPageIndex picks which entry of labelDatas is previewed. When labelDatas is null, the label
 * already in ApplicationData.tapeLabel is previewed and printed on its own. isNavigationActive
 * belongs to the caller and is set to false here to leave the screen.
 */
class PrintPreviewViewModel(
    context: Context,
    savedStateHandle: SavedStateHandle,
    val isNavigationActive: Published<Boolean>,
    private val nowPageIndex: Int = 0,
    labelDatas: List<TapeLabel>? = null,
) : ViewModelBase(
    context,
    savedStateHandle,
    navigationLink = NavigationLinks.PrintPreview
) {
    /**
     * Kept as a var so onStart can swap in the list that onStop parked in labelStateHolder.
     */
    var labelDatas = labelDatas

    /**
     * Renders the preview, answers driver capability queries, and supplies the context used for
     * shared preferences.
     */
    val printPreviewUseCase = DefaultPrintManager(context)

    /**
     * On when printSetting.tapeCut is 0. onChange writes 0 for on and 2 for off, then persists the
     * boolean under "TapeCut".
     */
    @get:JvmName("isTapeCutPublished")
    val isTapeCut = Published(
        initialValue = ApplicationData.printParameter.tapeCut == 0,
        name = "IS_TAPE_CUT",
        onChange = { isTapeCut, _, _ ->
            ApplicationData.printParameter.tapeCut = if (isTapeCut) 0 else 2
            val editor = printPreviewUseCase.context
                .getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            editor.putBoolean("TapeCut", isTapeCut)
            editor.apply()

            // Half cut is only available together with tape cut.
            if (!isTapeCut) {
                // isHalfCut is declared further down. This still works because the lambda only
                // runs on a later change, after every property has been initialized.
                isHalfCut.value = false
            }
        }
    )

    /**
     * A null halfCut setting reads as off.
     */
    @get:JvmName("isHalfCutPublished")
    val isHalfCut = Published(
        initialValue = ApplicationData.printParameter.halfCut ?: false,
        name = "IS_HALF_CUT",
        onChange = { isHalfCut, _, _ ->
            ApplicationData.printParameter.halfCut = isHalfCut
            val editor = printPreviewUseCase.context
                .getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            editor.putBoolean("HalfCut", isHalfCut)
            editor.apply()
        }
    )

    /**
     * With no saved copy count this starts at 1. Every change is handed to setCopiesSetting.
     */
    @get:JvmName("tapeCopiesPublished")
    val tapeCopies = Published(
        initialValue = ApplicationData.printParameter.copies ?: 1,
        name = "TAPE_COPIES",
        onChange = { tapeCopies, _, _ -> setCopiesSetting(tapeCopies) }
    )

    /**
     * A null density setting starts at 0. Each change is stored both in printSetting and as an int
     * preference.
     */
    @get:JvmName("printDensityPublished")
    val printDensity = Published(
        initialValue = ApplicationData.printParameter.density ?: 0,
        name = "PRINT_DENSITY",
        onChange = { printDensity, _, _ ->
            ApplicationData.printParameter.density = printDensity
            val editor = printPreviewUseCase.context
                .getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            editor.putInt("PrintDensity", printDensity)
            editor.apply()
        }
    )

    @get:JvmName("isPrintSpeedPublished")
    val isPrintSpeed = Published(
        initialValue = ApplicationData.printParameter.printSpeed ?: false,
        name = "IS_PRINT_SPEED",
        onChange = { printSpeed, _, _ ->
            ApplicationData.printParameter.printSpeed = printSpeed
            val editor = printPreviewUseCase.context
                .getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
            editor.putBoolean("PrintSpeed", printSpeed)
            editor.apply()
        }
    )

    /**
     * Total page count. It starts as the single label's page count, and setPages replaces it with
     * the sum over labelDatas.
     */
    @get:JvmName("pagesPublished")
    val pages = Published(
        initialValue = ApplicationData.tapeLabel.pages,
        name = "PREVIEW_PAGES"
    )

    /**
     * Switching to all pages resets the range to cover everything. With 5 pages this gives
     * startPage 1 and endPage 5. Switching it off leaves the range as it was.
     */
    @get:JvmName("isAllPagePrintPublished")
    val isAllPagePrint = Published(
        initialValue = true,
        name = "IS_ALL_PAGE_PRINT",
        onChange = { isAllPagePrint, _, _ ->
            if (isAllPagePrint) {
                startPage.value = 1
                endPage.value = pages.value
            }
        }
    )

    @get:JvmName("isActiveSelectPrintRangeViewPublished")
    val isActiveSelectPrintRangeView = Published(
        initialValue = false,
        name = "IS_ACTIVE_SELECT_PRINT_RANGE_VIEW"
    )

    /**
     * Fires only on the true-to-false transition, so finishing start-page input clears the shared
     * text field and the next input starts empty.
     */
    @get:JvmName("isInputStartPagePublished")
    val isInputStartPage = Published(
        initialValue = false,
        name = "IS_INPUT_START_PAGE",
        onChange = { isStartPage, isStartPageOld, _ ->
            if (!isStartPage && isStartPageOld) {
                textFieldValue.value = null
            }
        }
    )

    @get:JvmName("isInputEndPagePublished")
    val isInputEndPage = Published(
        initialValue = false,
        name = "IS_INPUT_END_PAGE",
        onChange = { isEndPage, isEndPageOld, _ ->
            if (!isEndPage && isEndPageOld) {
                textFieldValue.value = null
            }
        }
    )

    @get:JvmName("canvasScalePublished")
    val canvasScale = Published(
        initialValue = 1.0f,
        name = "CANVAS_SCALE"
    )

    @get:JvmName("previewImagePublished")
    val previewImage: OptionalPublished<Bitmap> = OptionalPublished(
        initialValue = null,
        name = "PREVIEW_IMAGE"
    )

    /**
     * Filled by setPreviewImageSize from the tape length and width at the computed dpi.
     */
    @get:JvmName("previewImageSizePublished")
    val previewImageSize = Published(
        initialValue = Size.zero,
        name = "PREVIEW_IMAGE_SIZE"
    )

    /**
     * Only State.Start is handled. When connected, it raises isDisposeLabel instead of answering,
     * and backHandler later answers DiscardCancel while that flag is set. When not connected, it
     * answers DiscardOk at once.
     */
    private fun customUtiNoticeLocal(state: State) {
        when (state) {
            State.Start -> {
                if (ApplicationData.isConnected) {
                    CoroutineScope(Dispatchers.Main).launch {
                        isDisposeLabel.value = true
                    }
                } else {
                    sendCustomUtiState(State.DiscardOk, javaClass.simpleName)
                }
            }

            else -> Unit
        }
    }

    /**
     * Pixel count across the tape width divided by that width in inches. If the width converts to
     * 0.5 in and pixelCount returns 64, the result is 128.
     */
    private fun getDpi(): Double {
        return TapeResolution.pixelCount(
            ApplicationData.tapeLabel.labelEntity.tapeWidth,
            context
        ) / UnitUtil.MMToIn(ApplicationData.tapeLabel.labelEntity.tapeWidth)
    }

    /**
     * The label for nowPageIndex is applied synchronously before rendering, so createPreviewImage
     * sees the printer-adjusted width and kind. On failure the exception is only logged: isLoading
     * is cleared and the previous bitmap stays.
     */
    private fun loadPreviewImage() {
        isLoading.value = true

        setLabelData(nowPageIndex)

        CoroutineScope(Dispatchers.Default).launch {
            try {
                val image = printPreviewUseCase.createTapeImage(
                    context,
                    nowPageIndex,
                    true
                )

                // Published values are only touched from the main dispatcher, so the result is
                // posted back there.
                CoroutineScope(Dispatchers.Main).launch {
                    previewImage.value = image
                    isLoading.value = false
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    isLoading.value = false
                    Logger.debug(e.toString())
                }
            }
        }
    }

    /**
     * True when either the label's saved tape kind or the printer's current kind is a specialized
     * tape. Such tapes skip the width-mismatch error.
     */
    private fun isSpecializedTapeSettingOrCurrent(currentTapeKind: TapeKind): Boolean {
        val result = if (ApplicationData.tapeLabel.labelEntity.tapeKind.isSpecializedTape() ||
            currentTapeKind.isSpecializedTape()
        ) {
            true
        } else {
            false
        }
        return result
    }

    /**
     * Expects printPhase to hold a PrintPhaseWithPrinter. A cancelled print keeps the screen open,
     * but label editing always ends.
     */
    private fun printComplete() {
        CoroutineScope(Dispatchers.Main).launch {
            if (!(printPhase.value as PrintPhaseWithPrinter).printCanceled) {
                isNavigationActive.value = false
            }

            setLabelEditing(false)
        }
    }

    /**
     * Two paths. For a suspended OtherUsing error, the phase becomes WaitingForOtherUsing and a
     * timer polls every 10 s until the phase changes. Any other error records an Error phase,
     * stores the abort error, and shows its resolved message.
     */
    private fun printFailureLocal(error: PrintAbortError) {

        Logger.debug("#3379 printFailureLocal isWaitingCustomUti:" + ApplicationData.isWaitingCustomUti)
        // OtherUsing without isSuspend still takes the error path. Only the suspended form waits.
        if (error.error != PrintStatusError.OtherUsing || !error.isSuspend) {
            CoroutineScope(Dispatchers.Main).launch {
                printPhase.value = PrintPhaseWithPrinter(PrintPhase.Error, false)

                (printPhase.value as PrintPhaseWithPrinter).printCanceled = false

                // The error phase is also kept in PrintPhaseStore, outside this instance.
                PrintPhaseStore.lastPrintPhase = printPhase.value as PrintPhaseWithPrinter
                ApplicationData.abortError = error
                val errorString = ExceptionFormatter().format(error)
                applicationError.value = PrintError.PrinterError(errorString)

                // A system notification is posted only when ApplicationData.isLabelPrinting is
                // false.
                if (!ApplicationData.isLabelPrinting) {
                    val title = TextUtils2.getLocalizedString("alert_title_error", context)
                    sendNotification(
                        context,
                        title,
                        TextUtils2.getLocalizedString("alert_title_error", context),
                        TextUtils2.getLocalizedString(
                            errorString,
                            context
                        )
                    )
                }
            }
        } else {
            (printPhase.value as PrintPhaseWithPrinter).printPhase = PrintPhase.WaitingForOtherUsing

            var retryCount = 0
            val timer = Timer()
            ApplicationData.printTimer?.cancel()
            ApplicationData.printTimer = timer
            // The first run is after 10 s, then every 10 s. The timer cancels itself once the
            // phase leaves WaitingForOtherUsing. It is also stored in ApplicationData.printTimer.
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        retryCount++
                        if ((printPhase.value as PrintPhaseWithPrinter).printPhase != PrintPhase.WaitingForOtherUsing) {
                            timer.cancel()
                        }
                    }
                },
                10 * 1000L,
                10 * 1000L
            )
        }
    }

    /**
     * Builds a new Complete phase that carries over printCanceled. The completion handler runs
     * only for prints that were not cancelled.
     */
    private fun printFinishedLocal() {
        CoroutineScope(Dispatchers.Main).launch {
            printPhase.value = PrintPhaseWithPrinter(
                PrintPhase.Complete,
                false,
                (printPhase.value as PrintPhaseWithPrinter).printCanceled
            )

            ApplicationData.isPrintPending = false
            // onStart replays phases saved under this class's simple name. Removing it here stops
            // a finished job from being restored again.
            ApplicationData.labelStateHolder.printPhases.remove(this@PrintPreviewViewModel.javaClass.simpleName)

            if (!(printPhase.value as PrintPhaseWithPrinter).printCanceled) {
                PrintCompletedHandler.handle(context)
            }

            if (!ApplicationData.isLabelPrinting) {
                sendNotification(
                    context,
                    "",
                    TextUtils2.getLocalizedString(
                        "background_print_job_completed",
                        context
                    ),
                    ""
                )
            }
        }
    }

    /**
     * Applies the phase through updatePrintPhase, on the main dispatcher.
     */
    private fun printReceiveValueLocal(phase: PrintPrintingPhase) {
        Logger.debug("#2958 phase: $phase")

        CoroutineScope(Dispatchers.Main).launch {
            updatePrintPhase(phase)
        }
    }

    /**
     * When labelDatas is set, index must be within it. The chosen label becomes
     * ApplicationData.tapeLabel, and its entity's width and kind are then overwritten with the
     * printer's matching values.
     */
    private fun setLabelData(index: Int) {
        labelDatas?.run {
            ApplicationData.tapeLabel = get(index)
        }

        val printerTapeKindAndWidth = updateTapeWidthToPrinterKindOfTape(
            ApplicationData.tapeLabel.labelEntity.tapeKind,
            ApplicationData.tapeLabel.labelEntity.tapeWidth
        )
        ApplicationData.tapeLabel.labelEntity.tapeWidth = printerTapeKindAndWidth.width
        ApplicationData.tapeLabel.labelEntity.tapeKind = printerTapeKindAndWidth.kind
    }

    /**
     * Length maps to width and tape width to height, so the preview is landscape. A length that
     * converts to 2 in at 128 dpi gives a width of 256.
     */
    private fun setPreviewImageSize() {
        val dpi = getDpi()
        val width = UnitUtil.MMToPixel(ApplicationData.tapeLabel.labelEntity.tapeLength, dpi)
        val height = UnitUtil.MMToPixel(ApplicationData.tapeLabel.labelEntity.tapeWidth, dpi)

        previewImageSize.value = Size(width.toFloat(), height.toFloat())
    }

    /**
     * Called when the printer's tape width differs from the label's. For a specialized tape it
     * resumes printing instead of reporting. Otherwise it formats both widths in the user's unit
     * and shows TapeWidthError.
     */
    fun tapeWidthError(
        context: Context,
        currentTapeWidthMM: Double,
        currentTapeKind: TapeKind
    ) {

        if (isSpecializedTapeSettingOrCurrent(currentTapeKind)) {
            CoroutineScope(Dispatchers.Main).launch {
                resumePrint(
                    context
                )
            }

            return
        }

        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)

        val printerTapeWidth = ApplicationData.printParameter.tapeWidth!!.mm()
        // Uses the saved "Unit" preference when it parses. If it is absent or unparsable, it falls
        // back to the locale unit and then to DefaultUnit.resolve.
        val unit = if (!sharedPreferences.contains("Unit")) {
            SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit()!!
        } else {
            SupportedUnit.fromRawValue(sharedPreferences.getString("Unit", "")!!)
                ?: SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit()!!
        }


        // In mm, each converted value is rounded with Math.rint, which rounds halves to even. So
        // 11.6 becomes "12" and 12.5 becomes "12".
        val (tapeWidthString,currentWidthStr) = when (unit) {
            SupportedUnit.mm ->
                Math.rint(unit.convert(printerTapeWidth)).toInt().toString() to Math.rint(unit.convert(currentTapeWidthMM)).toInt().toString()


            SupportedUnit.inch-> {
                // Constants.fontSizes and Constants.inchFractions are read as parallel lists. The
                // mm width must equal an entry exactly, and the fraction at the same index is
                // shown.
                val index = Constants.fontSizes.indexOfFirst { it.toDouble() == printerTapeWidth }
                val tapeWidthString = Constants.inchFractions[index]

                val currentWidthIdx = Constants.fontSizes.indexOfFirst { it.toDouble() == currentTapeWidthMM }

                val currentWidthStr = Constants.inchFractions[currentWidthIdx]

                tapeWidthString to currentWidthStr
            }
        }

        CoroutineScope(Dispatchers.Main).launch {
            isLoading.value = false
            showTapeWidthError(tapeWidthString, unit, currentWidthStr)
        }
    }

    //region public

    fun backHandler() {
        // Back is handled in priority order: an open discard prompt, then an error, then the range
        // view, then a cancellable print. Otherwise it leaves only when no print is in progress.
        // During a print that is in progress and not cancellable, back does nothing.
        if (isDisposeLabel.value as Boolean) {
            sendCustomUtiState(
                State.DiscardCancel,
                javaClass.simpleName
            )
        } else if ((applicationError.value as PrintError).hasError()) {
            // A suspended abort is stopped on the printer side and unmarked before the error is
            // dismissed.
            if (ApplicationData.abortError.isSuspend) {
                resumePrintStop()
                ApplicationData.abortError.isSuspend = false
            }
            applicationError.value = PrintError.NoError
        } else if (isActiveSelectPrintRangeView.value) {
            isActiveSelectPrintRangeView.value = false
        } else if ((printPhase.value as PrintPhaseWithPrinter).cancellable) {
            printCancel()
        } else if (!(printPhase.value as PrintPhaseWithPrinter).isProgress) {
            isNavigationActive.value = false
        }
    }

    /**
     * A null label is ignored. Otherwise the screen leaves, and the label edit view model is told
     * DiscardOk.
     */
    override fun completionUrl(tapeLabel: TapeLabel?) {
        tapeLabel ?: return

        CoroutineScope(Dispatchers.Main).launch {
            isNavigationActive.value = false
        }

        sendCustomUtiState(State.DiscardOk, NavigationLinks.LabelEdit.viewModelName)
    }

    fun isPrintSpeedSupport(): Boolean {
        return printPreviewUseCase.printerRepository.isPrintSpeedSupport()
    }

    fun isSupportHalfCut(): Boolean {
        return printPreviewUseCase.printerRepository.isSupportHalfCut()
    }

    /**
     * Restores the error first. The saved phase is restored only when
     * ApplicationData.isDeviceConnected is false. A restored Complete phase with no error is reset
     * to None and finished through printComplete.
     */
    override fun onStart() {
        ApplicationData.dismissAlertRefreshed = {
            dismissAlertLocal()
        }

        val labelStateHolder = ApplicationData.labelStateHolder

        labelStateHolder.applicationErrors[PrintPreviewViewModel::class.java.simpleName]?.run {
            applicationError.value = this
        }

        labelStateHolder.printPhases[PrintPreviewViewModel::class.java.simpleName]?.run {
            if (!ApplicationData.isDeviceConnected) {
                this@PrintPreviewViewModel.printPhase.value = this
                if (this.printPhase == PrintPhase.Complete && applicationError.value == PrintError.NoError) {
                    (this@PrintPreviewViewModel.printPhase.value as PrintPhaseWithPrinter).printPhase = PrintPhase.None
                    if (applicationError.value == PrintError.NoError) {
                        printComplete()
                    }
                }
            }
        }

        super.onStart()

        // Installed on every start, so printer events reach whichever instance started most
        // recently.
        ApplicationData.customUtiNoticeRefreshed = {
            customUtiNoticeLocal(it)
        }

        ApplicationData.onPrintAbort = { printAbortError ->
            printFailureLocal(printAbortError)
        }

        ApplicationData.onPrintDone = { printFinishedLocal() }

        ApplicationData.onPrintCancel = {
            printComplete()
        }

        ApplicationData.onPrintingPhase = { phase ->
            printReceiveValueLocal(phase)
        }

        // Parked values are consumed once and cleared, so a later start does not reuse them.
        labelStateHolder.labelDatas?.let {
            labelDatas = it
            labelStateHolder.labelDatas = null
        }

        // A parked bitmap skips rendering entirely. Otherwise loadPreviewImage applies the label
        // synchronously before setPreviewImageSize runs, so the size uses the printer-adjusted
        // width.
        labelStateHolder.previewImage?.let {
            previewImage.value = it
            labelStateHolder.previewImage = null
        } ?: run {
            setPages()
            loadPreviewImage()
            setPreviewImageSize()
        }

        labelStateHolder.textFieldValue?.let {
            resetCompositionTextFieldValue(it)
            labelStateHolder.textFieldValue = null
        }

        labelStateHolder.isStopped = false

        ApplicationData.fontReceived = true
    }

    override fun onStop() {
        // Re-assign the current value so that it is published again.
        tapeCopies.value = tapeCopies.value

        val labelStateHolder = ApplicationData.labelStateHolder

        // The label list is parked before super.onStop. The bitmap and text field value are parked
        // after it.
        labelStateHolder.labelDatas = labelDatas

        super.onStop()

        labelStateHolder.isStopped = true
        labelStateHolder.previewImage = previewImage.value
        labelStateHolder.textFieldValue = textFieldValue.value
    }

    /**
     * Kept in a field because verifyState reads it when print invokes it, not when previewPrint is
     * called.
     */
    private var _isIgnoreTheError = false
    /**
     * With no labelDatas, the current ApplicationData.tapeLabel is printed as a one-item list.
     * verifyState returns false to stop the print after showing an error, and true to let it
     * proceed.
     */
    fun previewPrint(isIgnoreTheError: Boolean) {

        _isIgnoreTheError = isIgnoreTheError

        labelDatas?.run {
            Logger.debug("startPage:$startPage endPage:$endPage ${size}")
        }
        val labelList = labelDatas ?: mutableListOf()
        if (labelDatas == null) {
            (labelList as MutableList<TapeLabel>).add(ApplicationData.tapeLabel)
        }

        Logger.debug("isIgnoreTheError=$isIgnoreTheError")

        val preference = PreferenceStore(context)

        // Reinstalled here so a cancel during this print is routed to this instance.
        ApplicationData.onPrintCancel = {
            printComplete()
        }

        // Resets the abort error, then compares each label's width with the printer's. At the
        // first mismatch, a specialized tape proceeds at once, skipping the tape-support check.
        // Any other tape stops with a width error unless errors are ignored. The print is also
        // refused when the driver reports an unsupported tape.
        print(
            labelList,
            statusCompletion = {
                ApplicationData.abortError = PrintAbortError()
                val printerWidth = printerTapeWidth
                val printerKind = printerTapeKind
                val currentTapeWidthMM = printerWidth.mm()
                val currentTapeKind = printerKind?.kind() ?: TapeKind.tape

                val tapeLabel = findFirstDoesNotMatch(printerWidth.mm(), labelList)

                tapeLabel?.run {
                    val width = this@run.labelEntity.tapeWidth.toDouble()

                    // The unit here comes from PrintPreferenceDriver, not from the fallback chain
                    // used in tapeWidthError.
                    val unit = preference.unit()

                    val (tapeWidthString,currentWidthStr) = when (unit) {
                        SupportedUnit.mm ->
                            Math.rint(unit.convert(width)).toInt().toString() to Math.rint(unit.convert(currentTapeWidthMM)).toInt().toString()


                        SupportedUnit.inch-> {
                            val index = Constants.fontSizes.indexOfFirst { it.toDouble() == width }
                            val tapeWidthString = Constants.inchFractions[index]

                            val currentWidthIdx = Constants.fontSizes.indexOfFirst { it.toDouble() == currentTapeWidthMM }

                            val currentWidthStr = Constants.inchFractions[currentWidthIdx]

                            tapeWidthString to currentWidthStr
                        }
                    }

                    if (!_isIgnoreTheError) {

                        if (isSpecializedTapeSettingOrCurrent(currentTapeKind)) {
                            return@print true
                        }

                        CoroutineScope(Dispatchers.Main).launch {
                            isLoading.value = false
                            showTapeWidthError(tapeWidthString, unit, currentWidthStr)
                        }
                        return@print false
                    }
                }

                return@print if (printPreviewUseCase.printerRepository.isNotSupportedTape()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        applicationError.value = PrintError.TapeNotCompatibleError
                    }
                    false
                } else {
                    true
                }
            },
            printCompletion = {},
            confirmTapeWidth = {
                tapeWidthError(context, it.width.mm(), (it.kind.kind() ?: TapeKind.tape))
            })
    }

    /**
     * The tape-support check runs synchronously on the default dispatcher; finishResumePrint then
     * clears isLoading, refuses an unsupported tape or resumes through the base resumePrint.
     */
    fun resumePrint(context: Context) {
        isLoading.value = true

        CoroutineScope(Dispatchers.Default).launch {
            val isNotSupportedTape = printPreviewUseCase.printerRepository.isNotSupportedTapeSync(context)


            CoroutineScope(Dispatchers.Main).launch {
                finishResumePrint(isNotSupportedTape, context)
            }
        }
    }

    //endregion

    //region private

    private fun dismissAlertLocal() {
        // After dismissing, any page input in progress is committed, so the range is clamped.
        super.dismissAlert()

        pageInputEndAction()
    }

    /**
     * Compares with exact Double equality. Label widths 12, 12 and 9 against a printer width of 12
     * return the third label. An empty list gives the empty range 0..-1 and returns null.
     */
    private fun findFirstDoesNotMatch(currentTapeWidthMM: Double, labelList: List<TapeLabel>): TapeLabel? {
        for (index in 0..labelList.size - 1) {
            if (labelList[index].labelEntity.tapeWidth.toDouble() != currentTapeWidthMM) {
                return labelList[index]
            }
        }

        return null
    }

    /**
     * Copies each entity's page count into the label and sums them. Labels with 2 and 3 pages set
     * both pages and endPage to 5. startPage is left untouched, and nothing changes when
     * labelDatas is null.
     */
    private fun setPages() {
        labelDatas?.run {
            var totalPages = 0
            forEach {
                it.pages = it.labelEntity.pages
                totalPages += it.pages
            }
            pages.value = totalPages
            endPage.value = totalPages
        }
    }

    //endregion


    //region override

    override fun customUtiNotice(state: State) {
        // Goes through the ApplicationData hook, so the instance whose onStart installed it
        // handles the notice.
        Logger.debug("#3379 customUtiNotice $state")
        ApplicationData.customUtiNoticeRefreshed(state)
    }

    /**
     * Routed like customUtiNotice and ends in dismissAlertLocal.
     */
    override fun dismissAlert() {
        ApplicationData.dismissAlertRefreshed()
    }

    //endregion

    //region accessors

    fun getCanvasScale(): Published<Float> {
        return canvasScale
    }

    fun getPages(): Published<Int> {
        return pages
    }

    fun getPreviewImage(): OptionalPublished<Bitmap> {
        return previewImage
    }

    fun getPreviewImageSize(): Published<Size> {
        return previewImageSize
    }

    fun getPrintDensity(): Published<Int> {
        return printDensity
    }

    fun getTapeCopies(): Published<Int> {
        return tapeCopies
    }

    /**
     * True only when a label list was passed in or restored.
     */
    fun hasLabelDatas(): Boolean {
        return labelDatas != null
    }

    fun isActiveSelectPrintRangeView(): Published<Boolean> {
        return isActiveSelectPrintRangeView
    }

    fun isAllPagePrint(): Published<Boolean> {
        return isAllPagePrint
    }

    fun isHalfCut(): Published<Boolean> {
        return isHalfCut
    }

    fun isInputEndPage(): Published<Boolean> {
        return isInputEndPage
    }

    fun isInputStartPage(): Published<Boolean> {
        return isInputStartPage
    }

    fun isPrintSpeed(): Published<Boolean> {
        return isPrintSpeed
    }

    fun isTapeCut(): Published<Boolean> {
        return isTapeCut
    }

    //endregion

    fun pageInputEndAction() {
        // Finishing start-page input with start past end pulls end up to it. Start 7 and end 4
        // gives end 7, with a vibration. Clearing the flag also clears the text field through its
        // onChange.
        if (isInputStartPage.value) {
            if (startPage.value > endPage.value) {
                endPage.value = startPage.value
                vibration()
            }
            isInputStartPage.value = false
        }

        if (isInputEndPage.value) {
            // Finishing end-page input pulls start down instead. Start 7 and end 4 gives start 4.
            if (startPage.value > endPage.value) {
                startPage.value = endPage.value
                vibration()
            }
            isInputEndPage.value = false
        }
    }
}
