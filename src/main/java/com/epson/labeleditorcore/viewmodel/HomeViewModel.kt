/*
 * Drives the home screen: it decides whether to show license consent, log-sending consent or the
 * home view, lists saved or print-history labels, and starts label editing, print preview, sharing
 * and deletion of selected labels. onStop stores the label list, view state and search field in
 * ApplicationData.labelStateHolder, and onStart restores them. Tape settings (width, kind, length,
 * margin) are read from and written to the "LabelEditorMobilePreference" shared preferences and
 * copied into ApplicationData.tapeLabel. navigation() builds the target screen and gives it a
 * Published flag; when that flag becomes false, the app returns to Home and reloads the settings.
 * onStart must run before calls that go through ApplicationData callbacks, because onStart
 * installs those callbacks.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.core.content.FileProvider
import androidx.lifecycle.SavedStateHandle
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Languages
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.EntityFrom
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.DataStoreException
import com.google.firebase.analytics.FirebaseAnalytics
import app.printer.error.PrintError as ApplicationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import navigation.NavigationRouter
import app.frame.BarcodeFunction
import app.frame.BarcodeFunctionB
import app.frame.DataMatrixCodeFunction
import app.frame.DataMatrixFunction
import usecase.HomeUseCase
import app.frame.QrCodeFunction
import app.frame.QrCodeValueFunction
import java.io.File

/**
 * Each tape setting has two values: a committed one, such as isAutoLength, horizontalMargin and
 * printTapeWidth, and an editing one, such as isSettingAutoLength, horizontalMarginValueMM and
 * labelWidthSettingValue. OK copies the editing values into the committed ones, and Cancel copies
 * them back the other way.
 */
class HomeViewModel(context: Context, savedStateHandle: SavedStateHandle) : ViewModelBase(context, savedStateHandle, navigationLink = NavigationLinks.Home) {

    /**
     * Gives access to label storage and to the preference repository that the consent, unit and
     * language settings use.
     */
    private val homeUseCase: HomeUseCase = HomeUseCase(context)
    private val router: NavigationRouter = NavigationRouter()

    /**
     * Acts only when the label is non-null. Loading is shown at once. After 500 ms the label read
     * becomes the current one and the editor opens with it. After another 500 ms loading is cleared
     * on the main thread, twice, so the spinner lasts about one second.
     */
    private fun completionUrlLocal(tapeLabel: TapeLabel?) {
        tapeLabel?.let {
            CoroutineScope(Dispatchers.Main).launch {
                isLoading.value = true
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    ApplicationData.tapeLabel = it
                    navigateLabelEdit()
                    Handler(Looper.getMainLooper()).postDelayed({
                        AppLogger.log("#3379(3) ${isLoading.value} $isLoading")
                        isLoading.value = false
                        AppLogger.log("#3379(3.1) ${isLoading.value} $isLoading")
                        val model = this@HomeViewModel
                        CoroutineScope(Dispatchers.Main).launch {
                            model.isLoading.value = false
                        }
                    }, 500L)
                }, 500L)
            }
        }
    }

    /**
     * Calls the callback in ApplicationData; once onStart has run, that callback leads to
     * completionUrlLocal.
     */
    override fun completionUrl(tapeLabel: TapeLabel?) {
        ApplicationData.completionUrlRefreshed.invoke(tapeLabel)
    }

    /**
     * Returns true when loadLabel throws nothing. On a DataStoreException it clears loading and
     * resets the alert and list state on the main thread, then returns false. Other exceptions are
     * not caught here and reach the caller.
     */
    fun loadFileData(filePath: String): Boolean {
        AppLogger.log("navigateLabelEdit(filePath: $filePath)")
        try {
            homeUseCase.loadLabel(filePath)
            AppLogger.log("Loaded")
            return true
        } catch (e: DataStoreException) {
            AppLogger.error(e.toString())

            if (isLoading.value) {
                isLoading.value = false
            }
            CoroutineScope(Dispatchers.Main).launch {
                dismissAlertLocal()
            }

            return false
        }
    }

    /**
     * The callbacks are installed before super.onStart, so anything that fires during the base
     * class's start already reaches this instance.
     */
    override fun onStart() {
        ApplicationData.isSaveOverwrite = true
        ApplicationData.completionUrlRefreshed = { tapeLabel: TapeLabel? ->
            completionUrlLocal(tapeLabel)
        }
        ApplicationData.dismissAlertRefreshed = {
            dismissAlertLocal()
        }

        super.onStart()

        isBrowse.value = false

        isChooser.value = false

        val labelStateHolder = ApplicationData.labelStateHolder

        // The saved list is not cleared after it is restored, so every start restores the latest
        // snapshot that onStop took.
        labelStateHolder.savedLabelDataList?.let {
            labelDataList.value = it
        }

        // The saved view state is used once and then set to null, so later starts keep the live
        // state.
        labelStateHolder.savedHomeViewState?.let {
            homeViewState.value = it
            labelStateHolder.savedHomeViewState = null
        }

        // The settings are reloaded only on a start that does not follow onStop. Returning from
        // the background clears the flag instead, so tape settings still being edited are kept.
        if (!isOnStopped.value) {
            setLabelSettingValue()
        } else {
            isOnStopped.value = false
        }

        // Reloads the list only when a load was in progress as the screen stopped.
        if (isLoadingLabelData.value) {
            labelDataList.value = mutableListOf()
            loadLabelDataList()
        }

        labelStateHolder.savedTextFieldValue?.let {
            resetCompositionTextFieldValue(it)
            labelStateHolder.savedTextFieldValue = null
        }

        if (ApplicationData.isLabelLoaded) {
            isInputSearchText.value = false
        }

        // The flag is raised only while this screen is the current navigation target.
        if (navigationLink.value == NavigationLinks.Home) {
            ApplicationData.fontReceived = true
        }
    }

    /**
     * Marks the stop so that the next onStart skips reloading the settings.
     */
    override fun onStop() {

        isOnStopped.value = true

        // The entries are copied into a new ArrayList, so later replacements of labelDataList do
        // not change the saved snapshot. The LabelData objects themselves are shared, not copied.
        ApplicationData.labelStateHolder.savedLabelDataList = ArrayList()
        labelDataList.value.forEach {
            ApplicationData.labelStateHolder.savedLabelDataList!!.add(it)
        }
        ApplicationData.labelStateHolder.savedHomeViewState = homeViewState.value
        ApplicationData.labelStateHolder.savedTextFieldValue = textFieldValue.value
        super.onStop()
    }

    // メンバ変数
    private val isChooser = Published(false, name = "IS_CHOOSER_$viewModelName")

    val isReadLast = Published(false, name = "IS_READ_LAST_$viewModelName")

    /**
     * Always replaced by a new list, never changed in place, so every change goes through the
     * Published setter.
     */
    val labelDataList = Published<List<LabelData>>(mutableListOf(), name = "LABEL_DATA_LIST_$viewModelName")

    val searchText = Published("", name = "SEARCH_TEXT_$viewModelName")

    /** (The listed labels whose name contains searchText, ignoring case; all of them while it is empty. */
    val filteredLabelData: List<LabelData>
        @Composable get() = labelDataList.stateValue.filter {
            it.tapeLabel.labelName.contains(searchText.stateValue, ignoreCase = true)
        }

    val isSelectMode = Published(false, name = "IS_SELECT_MODE_$viewModelName")

    val isDeleteCheck = Published(false, name = "IS_DELETE_CHECK_$viewModelName")

    val isLoadSavedLabel = Published(false, name = "IS_LOAD_SAVED_LABEL_$viewModelName")

    /**
     * While true, the back key does nothing, and onStart reloads the list.
     */
    val isLoadingLabelData = Published(false, name = "IS_LOADING_LABEL_DATA_$viewModelName")

    val isTapDisable = Published(false, name = "IS_TAP_DISABLE_$viewModelName")

    /**
     * Committed margin; it starts from the current label's margin and is later overwritten from
     * preferences.
     */
    private val horizontalMargin = Published(
        initialValue = ApplicationData.tapeLabel.labelEntity.tapeMargin,
        name = "HORIZONTAL_MARGIN_$viewModelName"
    )

    private val isAutoLength = Published(ApplicationData.tapeLabel.labelEntity.autoLength, name = "IS_AUTO_LENGTH_$viewModelName")

    val isOpenedDrawer = Published(false, name = "IS_OPENED_DRAWER_$viewModelName")

    val isLabelLoaded = Published(false, name = "IS_LABEL_LOADED_$viewModelName")

    val isBrowse = Published(false, name = "IS_BROWSE_$viewModelName")

    /**
     * Closing the modal resets selection mode, the delete confirmation, the search text and input,
     * and the selection mark on every label. Opening it changes nothing.
     */
    val isOpenedLabelListModal = Published<Boolean>(
        initialValue = false,
        onChange = { newValue, oldValue, published ->
            if (!newValue) {
                isSelectMode.value = false
                isDeleteCheck.value = false
                searchText.value = ""
                isInputSearchText.value = false
                textFieldValue.value = null
                labelDataList.value.forEach {
                    it.isSelected.value = false
                }
            }
        },
        name = "IS_OPENED_LABEL_LIST_MODAL_$viewModelName"
    )

    /**
     * The text field value is cleared only on a change from true to false.
     */
    val isInputSearchText = Published<Boolean>(
        initialValue = false,
        onChange = { newValue, oldValue, published ->
            if (!newValue && oldValue) {
                textFieldValue.value = null
            }
        },
        name = "IS_INPUT_SEARCH_TEXT_$viewModelName"
    )

    /**
     * A null stored answer means the user was never asked; it is shown here as false.
     */
    val isSendLogAgree = Published(homeUseCase.preferenceRepository.sendLogAgree() ?: false, name = "IS_SEND_LOG_AGREE_$viewModelName")

    /**
     * Every change is saved to the preference repository at once.
     */
    val unit = Published<SupportedUnit>(
        initialValue = homeUseCase.preferenceRepository.unit(),
        onChange = { newValue, oldValue, published ->
            homeUseCase.preferenceRepository.setUnit(newValue)
        },
        name = "UNIT_$viewModelName"
    )

    @get:JvmName("homeViewStatePublished")
    val homeViewState = Published<HomeViewState>(
        initialValue = initHomeViewState(),
        onChange = HomeViewStateObserver,
        name = "HOME_VIEW_STATE_$viewModelName"
    )

    fun getHomeViewState(): Published<HomeViewState> {
        return homeViewState
    }

    /**
     * An answered log-sending question always leads to Home. Otherwise a stored license agreement
     * leads to SendLogCheck, and no agreement leads to LicenseCheck. For example, license agreed
     * and log question unanswered gives SendLogCheck.
     */
    private fun initHomeViewState(): HomeViewState {
        val next = if (homeUseCase.preferenceRepository.licenseAgree()) {
            HomeViewState.SendLogCheck
        } else {
            HomeViewState.LicenseCheck
        }

        return if (homeUseCase.preferenceRepository.sendLogAgree() != null) {
            HomeViewState.Home
        } else {
            next
        }
    }

    /**
     * A snapshot of the selected labels, taken in navigatePrintPreview before navigation hands it
     * to the print preview screen.
     */
    private var selectedLabelDataList = mutableListOf<com.epson.labeleditorcore.entity.TapeLabel>()

    // 選択中のLabelData
    private fun selectedLabelData() : MutableList<com.epson.labeleditorcore.entity.TapeLabel> {
        // Keeps the order of labelDataList and holds the same TapeLabel objects, not copies.
        val selectedLabelData = mutableListOf<com.epson.labeleditorcore.entity.TapeLabel>()
        labelDataList.value.forEach { labelData ->
            if ((labelData).isSelected.value as Boolean) {
                selectedLabelData.add(labelData.tapeLabel)
            }
        }
        return selectedLabelData
    }

    // 現在接続しているプリンター
    private val currentPrinter = OptionalPublished<PrinterInformation>(null, name = "CURRENT_PRINTER_$viewModelName")

    // ラベルデータの履歴リストの読み込み
    private fun loadHistoryLabelDataList() {
        // Storage is read on the Default dispatcher, and each label is added by its own
        // main-thread coroutine that copies the list and adds one entry. New labels are added
        // after whatever the list already holds.
        CoroutineScope(Dispatchers.Default).launch {
            val labels = homeUseCase.listLabels(DocumentManager.SaveType.Print)
            if(labels.isEmpty()){
                CoroutineScope(Dispatchers.Main).launch {
                    val localLabelDataList = labelDataList.value.toMutableList()
                    labelDataList.value = localLabelDataList
                    finishLabelDataLoading()
                }
            }else {
                for (label in labels) {
                    // Checked before each label, so closing the modal stops further additions.
                    // Additions already posted still run.
                    if (!isOpenedLabelListModal.value) return@launch
                    CoroutineScope(Dispatchers.Main).launch {
                        val localLabelDataList = labelDataList.value.toMutableList()
                        localLabelDataList.add(LabelData(label, false, context))
                        labelDataList.value = localLabelDataList
                    }
                }
                // Assigns a copy one last time, so observers get an update even when nothing was
                // added, and ends the loading.
                CoroutineScope(Dispatchers.Main).launch {
                    val localLabelDataList = labelDataList.value.toMutableList()
                    labelDataList.value = localLabelDataList
                    finishLabelDataLoading()
                }
            }
        }
    }

    /**
     * Copies the editing values into the committed ones. With auto length on, the length becomes
     * the default for the chosen width and is copied back into the editing field. Then margin,
     * width and kind are saved to preferences.
     */
    override fun labelSettingOkAction() {
        isAutoLength.value = isSettingAutoLength.value
        printTapeWidth.value = labelWidthSettingValue.value.toInt()
        printTapeKind.value = tapeKindSettingValue.value
        if (isAutoLength.value) {
            printTapeLength.value = getDefaultLabelLength(printTapeWidth.value.toDouble())
            labelLengthSettingValue.value = printTapeLength.value
        } else {
            printTapeLength.value = labelLengthSettingValue.value
        }
        horizontalMargin.value = horizontalMarginValueMM.value

        isLabelSetting.value = false
        isShowPicker.value = false

        with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
            putFloat("TapeMargin", horizontalMarginValueMM.value.toFloat())
            apply()
        }

        with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
            // A width that fromMM cannot map is saved as 0. A width that maps to None throws,
            // which ends the action after the earlier settings were already committed.
            val tapeWidth = LWPrintTapeWidthEnum.fromMM(labelWidthSettingValue.value)
            putInt("PrinterTapeWidth", if (tapeWidth == null) 0 else {
                if (tapeWidth == LWPrintTapeWidthEnum.None) throw Exception("TapeWidthNone")
                tapeWidth.rawValue
            })
            apply()
        }

        with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
            putString("PrinterTapeKind", tapeKindSettingValue.value.name)
            apply()
        }
    }

    /**
     * Copies the committed values back into the editing fields, throwing away unsaved edits, and
     * closes the settings sheet and picker.
     */
    override fun labelSettingCancelAction() {
        isInputLabelLength.value = false
        isInputHorizontalMargin.value = false
        isShowPicker.value = false

        isSettingAutoLength.value = isAutoLength.value
        labelWidthSettingValue.value =  printTapeWidth.value.toDouble()
        tapeKindSettingValue.value = printTapeKind.value
        labelLengthSettingValue.value = printTapeLength.value
        horizontalMarginValueMM.value = horizontalMargin.value

        isLabelSetting.value = false
        isShowPicker.value = false
    }

    /**
     * isLoadSavedLabel picks the source: files the user saved, or the print history.
     */
    fun loadLabelDataList() {
        if (isLoadSavedLabel.value) {
            loadSavedLabelDataList()
        } else {
            loadHistoryLabelDataList()
        }
    }

    /**
     * Works like the history loader but lists SaveType.File entries.
     */
    private fun loadSavedLabelDataList() {
        CoroutineScope(Dispatchers.Default).launch {
            val labels: List<TapeLabel> =
                homeUseCase.listLabels(DocumentManager.SaveType.File)
            if(labels.isEmpty()){
                CoroutineScope(Dispatchers.Main).launch {
                    val localLabelDataList = labelDataList.value.toMutableList()
                    labelDataList.value = localLabelDataList
                    finishLabelDataLoading()
                }
            }else{
                for (label in labels) {
                    if (!isOpenedLabelListModal.value) return@launch
                    CoroutineScope(Dispatchers.Main).launch {
                        val localLabelDataList = labelDataList.value.toMutableList()
                        localLabelDataList.add(LabelData(label, false, context))
                        labelDataList.value = localLabelDataList
                    }
                }
                CoroutineScope(Dispatchers.Main).launch {
                    val localLabelDataList = labelDataList.value.toMutableList()
                    labelDataList.value = localLabelDataList
                    finishLabelDataLoading()
                }
            }
        }
    }

    /**
     * Only State.Start is handled. The screen goes to Home; an edited label then triggers the
     * dispose prompt, while an unedited one reports DiscardOk for Home at once.
     */
    override fun customUtiNotice(state: State) {
        if (state == State.Start) {
            CoroutineScope(Dispatchers.Main).launch {
                homeViewState.value = HomeViewState.Home
            }

            if (ApplicationData.isLabelDataChanged) {
                CoroutineScope(Dispatchers.Main).launch {
                    isDisposeLabel.value = true
                }
            } else {
                sendCustomUtiState(State.DiscardOk, NavigationLinks.Home.viewModelName)
            }
        }
    }

    // ラベル編集に遷移
    private fun navigateLabelEdit() {
        ApplicationData.undoRedo.resetUndoRedo()
        ApplicationData.labelStateHolder.savedLabelEditState = null

        navigation(NavigationLinks.LabelEdit)
    }

    // 削除
    fun removeLabelData() {
        labelDataList.value.filter { it.isSelected.value }.forEach {
            val label = it.tapeLabel
            label.filePath?.let { label ->
                val file = File(label)
                file.delete()
            }
            label.thumbnailPath?.let { label ->
                val thumbFile = File(label)
                thumbFile.delete()
            }
        }
        val localLabelDataList = labelDataList.value.toMutableList()
        localLabelDataList.removeIf { it.isSelected.value }
        labelDataList.value = localLabelDataList
    }

    // 全てのLabelDataを非選択状態に
    private fun allLabelDataUnselected() {
        labelDataList.value.forEach{
            it.isSelected.value = false
        }
    }

    /**
     * Dismissing during SendLogCheck counts as refusing log sending, which also moves the state to
     * Home. Closing the modal here also runs that modal's own reset.
     */
    private fun dismissAlertLocal() {
        super.dismissAlert()
        if (homeViewState.value == HomeViewState.SendLogCheck) {
            setSendLogAgree(false)
        }

        isSelectMode.value = false
        isDeleteCheck.value = false
        isLoadSavedLabel.value = false
        isLoadingLabelData.value = false
        isOpenedDrawer.value = false

        isOpenedLabelListModal.value = false
        isBrowse.value = false
        isLabelLoaded.value = false
    }

    // 選択したラベルデータの共有
    fun selectedLabelDataShare() {

        val files = arrayListOf<Uri>()

        selectedLabelData().forEach() { label ->
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".provider",
                File(label.filePath)
            )
            context.grantUriPermission(
                context.packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            files.add(uri)
            AppLogger.log("HomeViewModel:${label.filePath}")
        }

        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
            // The generic type lets any app offer itself as a share target.
            type = "*/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(
            Intent.createChooser(
                intent,
                "Share LEMD to.."
            )
        )
        // Set after the chooser starts, so onStart can tell it is coming back from sharing.
        isChooser.value = true
    }

    /**
     * Before preview, each barcode object in the selected labels gets a code generator for its
     * type. Each label is also marked as coming from saved files or from history. The copy count
     * is reset to 1, and selection mode ends after navigation.
     */
    fun navigatePrintPreview() {

        selectedLabelDataList = selectedLabelData().toMutableList()

        // QRコードの作成
        selectedLabelDataList.forEach { selectedLabelData ->

            selectedLabelData.labelEntity.allObject.forEach { labelObject ->

                labelObject.barcode?.let {
                    when(it.type) {
                        BarcodeType.qrcode -> {
                            it.makeQRCode = QrCodeFunction(homeUseCase)
                        }
                        BarcodeType.datamatrix -> {
                            it.makeDataMatrix = DataMatrixFunction(homeUseCase)
                        }
                        // EAN-128 barcodes get no generator.
                        BarcodeType.ean128 -> {
                        }
                        else -> {
                            it.makeBarcode1D = BarcodeFunction(homeUseCase)
                        }
                    }
                } ?: labelObject.importObj?.let{ importObj ->
                    when (importObj.dataAttr) {
                        DataAttr.barcode1 -> {
                            importObj.makeBarcode1D = BarcodeFunctionB(homeUseCase)
                        }
                        DataAttr.barcode2 -> {
                            when (importObj.barcodeType) {
                                BarcodeType.qrcode -> {
                                    importObj.makeQRCode = QrCodeValueFunction(homeUseCase)
                                }
                                BarcodeType.datamatrix -> {
                                    importObj.makeDataMatrix = DataMatrixCodeFunction(homeUseCase)
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            // Depends on which list is open, not on the label's own data.
            selectedLabelData.entityFrom = if (isLoadSavedLabel.value) EntityFrom.save else EntityFrom.history
        }
        setCopiesSetting(1)
        navigation(NavigationLinks.PrintPreview)
        isSelectMode.value = false
        allLabelDataUnselected()
    }

    /**
     * Does nothing when the label has no file path. A history label is marked history and its name
     * is cleared; a saved label keeps its name. An Error thrown while loading is reported as
     * FileVersionError.
     */
    fun navigateLoadLabelEdit(tapeLabel: TapeLabel)
    {
        try {
            tapeLabel.filePath?.let { filePath ->
                homeUseCase.loadLabel(filePath)

                if (!isLoadSavedLabel.value) {
                    ApplicationData.tapeLabel.entityFrom = com.epson.labeleditorcore.entity.EntityFrom.history
                    ApplicationData.tapeLabel.labelName = ""
                } else {
                    ApplicationData.tapeLabel.entityFrom = com.epson.labeleditorcore.entity.EntityFrom.save
                }

                isLabelLoaded.value = true
                isOpenedLabelListModal.value = false

                navigateLabelEdit()
            }
        } catch (error : Error) {
            // エラー処理を行う場所
            applicationError.value = ApplicationError.FileVersionError
        }
    }

    /**
     * Opens the editor on the label already in ApplicationData without loading a file.
     */
    fun navigateLoadLabelEdit() {
        isLabelLoaded.value = true
        isOpenedLabelListModal.value = false

        navigateLabelEdit()
    }

    // 空のラベルの作成
    fun navigateNewLabelEdit() {
        ApplicationData.tapeLabel = TapeLabel(com.epson.labeleditorcore.entity.EntityFrom.`new`)
        ApplicationData.tapeLabel.labelEntity.tapeWidth = printTapeWidth.value.toDouble()
        ApplicationData.printParameter.tapeWidth?.let {
            if (LWPrintTapeWidthEnum.fromInt(it.rawValue).mm().toInt() != printTapeWidth.value) {
                setIsAutoWidth(false)
            }
        }

        ApplicationData.tapeLabel.labelEntity.tapeKind = printTapeKind.value
        ApplicationData.tapeLabel.labelEntity.autoLength = isAutoLength.value
        // Auto length ignores the stored length and uses the default for the width.
        ApplicationData.tapeLabel.labelEntity.tapeLength =
            if (isAutoLength.value) getDefaultLabelLength(printTapeWidth.value.toDouble()) else printTapeLength.value
        ApplicationData.tapeLabel.labelEntity.tapeMargin = horizontalMarginValueMM.value

        isLabelLoaded.value = false

        navigateLabelEdit()
    }

    /**
     * false throws IllegalStateException through check. true stores the agreement, sets language
     * and unit from the device preference or their defaults, and moves to the log-sending step.
     */
    fun setLicenseAgree(isAgree: Boolean) {
        if (!isAgree) {
            check(isAgree) { "License disagree" }
        } else {
            val repository = homeUseCase.preferenceRepository
            repository.setLicenseAgree(isAgree)
            val language: SupportedLanguage =
                SupportedLanguage.fromRawValue(Languages().preferredLanguage(homeUseCase.context))
                    ?: SupportedLanguage.fromRawValue(Languages().defaultLanguage())!!
            repository.setLanguage(language)
            val unit: SupportedUnit =
                SupportedUnit.fromRawValue(LabelUnit().preferredUnit(homeUseCase.context))
                    ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
            repository.setUnit(unit)
            this.homeViewState.value = HomeViewState.IdleLicenseToSendLog
        }
    }

    /**
     * Stores the answer, turns Firebase Analytics collection on or off to match, and always
     * returns to Home.
     */
    fun setSendLogAgree(isAgree: Boolean) {
        homeUseCase.preferenceRepository.setSendLogAgree(isAgree)
        FirebaseAnalytics.getInstance(context.applicationContext).setAnalyticsCollectionEnabled(isAgree)
        this.isSendLogAgree.value = isAgree
        this.homeViewState.value = HomeViewState.Home
    }

    /**
     * Each press closes only the first open layer in this order: error, drawer, delete
     * confirmation, (ignored while loading), browse, picker, label settings, selection mode,
     * modal. For example, with the drawer open in selection mode, the first press only closes the
     * drawer. With nothing open, the Activity finishes when the context is one.
     */
    fun backHandler() {
        when {
            applicationError.value != ApplicationError.NoError -> applicationError.value = ApplicationError.NoError
            isOpenedDrawer.value -> isOpenedDrawer.value = false
            isDeleteCheck.value -> isDeleteCheck.value = false
            isLoadingLabelData.value -> return // NOP 動作しない
            isBrowse.value -> {
                isBrowse.value = false
            }
            isShowPicker.value -> {
                isShowPicker.value = false
            }
            isLabelSetting.value -> {
                labelSettingCancelAction()
            }
            isSelectMode.value -> {
                isSelectMode.value = false
                labelDataList.value.forEach {
                    it.isSelected.value = false
                }
            }
            !isOpenedLabelListModal.value -> {
                // leave app
                (context as? Activity)?.finish()
            }
            else -> {
                isOpenedLabelListModal.value = false
            }
        }
    }

    /**
     * Goes through the ApplicationData action that onStart set up to call dismissAlertLocal.
     */
    override fun dismissAlert() {
        ApplicationData.dismissAlertRefreshed.invoke()
    }

    /**
     * The search is trimmed and case-sensitive, and unnamed labels never match. For example, " Box
     * " matches "Box A" but not "box a".
     */
    fun getFilteredLabelData(): List<LabelData> {
        val trimmedText = searchText.value.trim()
        val filteredData = if (trimmedText.isEmpty()) {
            labelDataList.value
        } else {
            labelDataList.value.filter { labelData ->
                labelData.tapeLabel.labelName.isNotEmpty() && labelData.tapeLabel.labelName.contains(trimmedText)
            }
        }
        return filteredData
    }

    /**
     * A new flag is made on each call, true when the current link equals link. Setting it false
     * navigates back to baseLink, reloads the settings, ends editing and resets the Published
     * entries registered under this view model's name.
     */
    override fun getIsNavigationActive(link: NavigationLinks, baseLink: NavigationLinks): Published<Boolean> {
        return Published(
            initialValue = navigationLink.value == link,
            onChange = { newValue, oldValue, published ->
                if (!newValue) {
                    backNavigation(baseLink)
                    setLabelSettingValue()
                    setLabelEditing(false)
                    Published.mapReset(viewModelName)
                }
            },
            name = null
        )

    }

    /**
     * With a loaded label, the current width and kind are matched to the printer and saved.
     * Otherwise the values come from preferences, with defaults of tape kind "tape", None width
     * and 1.0 margin. They are matched to the printer and written to the view model, the editing
     * fields and ApplicationData.tapeLabel.
     */
    override fun setLabelSettingValue() {
        if (isLabelLoaded.value) {
            // next holds the width and kind that updateTapeWidthToPrinterKindOfTape returns for
            // the current pair, and both are saved below.
            val next = updateTapeWidthToPrinterKindOfTape(printTapeKind.value, printTapeWidth.value.toDouble())
            printTapeWidth.value = next.width.toInt()

            with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
                val tapeWidth = LWPrintTapeWidthEnum.fromMM(next.width)
                putInt("PrinterTapeWidth", if (tapeWidth == null) 0 else {
                    if (tapeWidth == LWPrintTapeWidthEnum.None) throw Exception("TapeWidthNone")
                    tapeWidth.rawValue
                })
                apply()
            }
            labelWidthSettingValue.value = printTapeWidth.value.toDouble()
            printTapeKind.value = next.kind

            with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
                putString("PrinterTapeKind", next.kind.name)
                apply()
            }

            tapeKindSettingValue.value = printTapeKind.value
        } else {
            isAutoLength.value = ApplicationData.tapeLabel.labelEntity.autoLength
            isSettingAutoLength.value = isAutoLength.value

            val kind: TapeKind = with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)) {
                edit()
                if (contains("PrinterTapeKind")) {
                    TapeKind.fromRawValue(getString("PrinterTapeKind", "") ?: "")
                } else {
                    TapeKind.tape
                }
            }

            val width = with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)) {
                edit()
                // A missing stored width falls back to None's raw value.
                LWPrintTapeWidthEnum.fromInt(getInt("PrinterTapeWidth", LWPrintTapeWidthEnum.None.rawValue))
            }

            val margin = with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)) {
                edit()
                getFloat("TapeMargin", 1.0f).toDouble()
            }

            // The stored pair is matched to the printer before use.
            val next = updateTapeWidthToPrinterKindOfTape(kind, width.mm())

            // TapeWidth
            printTapeWidth.value = next.width.toInt()
            ApplicationData.tapeLabel.labelEntity.tapeWidth = next.width
            with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
                val tapeWidth = LWPrintTapeWidthEnum.fromMM(next.width)
                putInt("PrinterTapeWidth", if (tapeWidth == null) 0 else {
                    if (tapeWidth == LWPrintTapeWidthEnum.None) throw Exception("TapeWidthNone")
                    tapeWidth.rawValue
                })
                apply()
            }
            labelWidthSettingValue.value = printTapeWidth.value.toDouble()

            // TapeKind
            printTapeKind.value = next.kind
            ApplicationData.tapeLabel.labelEntity.tapeKind = next.kind
            with(context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()) {
                putString("PrinterTapeKind", next.kind.name)
                apply()
            }
            tapeKindSettingValue.value = printTapeKind.value

            // Margin
            horizontalMargin.value = margin
            ApplicationData.tapeLabel.labelEntity.tapeMargin = margin
            horizontalMarginValueMM.value = margin
            horizontalMarginInputText.value = margin.toString()

            // TapeLength
            if (isSettingAutoLength.value) {
                ApplicationData.tapeLabel.labelEntity.tapeLength = getDefaultLabelLength(labelWidthSettingValue.value)
            }
            printTapeLength.value = ApplicationData.tapeLabel.labelEntity.tapeLength
            labelLengthSettingValue.value = printTapeLength.value
            isInputLabelLength.value = false
            isInputHorizontalMargin.value = false
        }
    }

    /**
     * Sets the screen builder for the target link, then calls super to switch. Links not listed
     * only reach super.
     */
    override fun navigation(link: NavigationLinks) {
        when (link) {
            NavigationLinks.LabelEdit -> {
                // The active flag uses Home as its base link, so closing the editor returns here.
                labelEditView.value = {
                    router.LabelEditView(
                        context,
                        savedStateHandle,
                        getIsNavigationActive(link, NavigationLinks.Home),
                        isLabelLoaded
                    )
                }
            }
            NavigationLinks.PrintPreview -> {
                printPreviewView.value = {
                    router.PrintPreviewView(
                        context,
                        savedStateHandle,
                        getIsNavigationActive(link, NavigationLinks.Home),
                        selectedLabelDataList
                    )
                }
            }
            NavigationLinks.PrinterSetting -> {
                printerSettingView.value = {
                    router.PrinterSettingView(
                        context,
                        savedStateHandle,
                        getIsNavigationActive(link, NavigationLinks.Home),
                        TapeKindAndWidth(printTapeKind.value, printTapeWidth.value.toDouble()),
                        isLabelLoaded
                    )
                }
            }
            NavigationLinks.License -> {
                licenseView.value = {
                    router.LicenseView(
                        context,
                        savedStateHandle,
                        getIsNavigationActive(link, NavigationLinks.Home)
                    )
                }
            }
            NavigationLinks.Language -> {
                languageView.value = {
                    router.LanguageView(
                        context,
                        savedStateHandle,
                        getIsNavigationActive(link, NavigationLinks.Home)
                    )
                }
            }
            else -> {
            }
        }
        super.navigation(link)
    }
}
