/*
 * Holds the observable state of the label editing screen and the operations on its label parts.
 * The parts live in one published list whose order is their stacking order: methods that are named
 * for moving a part to the front push it toward the end of the list, and those named for the back
 * push it toward the start. Every change copies the list, edits the copy and assigns it back, so
 * the stored list is never mutated in place. Focus, lock and page state are derived again after
 * removals. Barcode drawing goes through the adapter, and navigation stores deferred builders that
 * call the router.
 */
package com.epson.labeleditorcore.viewmodel

import android.graphics.Bitmap
import app.frame.LabelPartsAdapter
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import com.epson.lwprint.sdk.LWPrintBarcode
import com.epson.lwprint.sdk.LWPrintDataMatrix
import com.epson.lwprint.sdk.LWPrintQRCode
import routing.LabelEditRouter
import java.util.Collections

/**
 * The adapter passed in is used only to draw barcode bitmaps. Focus, property and page helpers
 * such as focusParts come from the base class.
 */
class LabelEditViewModel(
    val labelEditUseCase: LabelPartsAdapter = LabelPartsAdapter()
) : ViewModelBase() {

    /**
     * Set to 0 whenever parts are removed, and never read in this class.
     */
    private var tabIndex = 0

    private val router = LabelEditRouter()

    /**
     * The Published object itself, not its value, is handed to the printer setting screen as
     * isLabelDisplay. It is cleared after label settings are accepted.
     */
    private val _isLabelLoaded = Published(false)

    private val _isNavigationActive: Published<Boolean> = Published(false)

    private val _isActiveFontSelectMenu: Published<Boolean> = Published(false)
    /**
     * Each public getter returns the Published holder itself, so callers can both observe it and
     * assign its value.
     */
    val isActiveFontSelectMenu get() = _isActiveFontSelectMenu

    private val _isTextConfirm: Published<Boolean> = Published(false)
    val isTextConfirm get() = _isTextConfirm

    private val _isShowGuideLine: Published<Boolean> = Published(false)
    val isShowGuideLine get() = _isShowGuideLine

    private val _isLockedParts: Published<Boolean> = Published(false)
    val isLockedParts get() = _isLockedParts

    private val _isBarcode2dTypeSelect: Published<Boolean> = Published(false)
    val isBarcode2dTypeSelect get() = _isBarcode2dTypeSelect

    private val _isOpenImportMenu: Published<Boolean> = Published(false)
    val isOpenImportMenu get() = _isOpenImportMenu

    private val _isImportSelect: Published<Boolean> = Published(false)
    val isImportSelect get() = _isImportSelect

    private val _isImportTypeSelect: Published<Boolean> = Published(false)
    val isImportTypeSelect get() = _isImportTypeSelect

    /**
     * Stacking order: index 0 is the back-most part and the last index is the front-most.
     */
    private val _labelPartsArray: Published<List<LabelParts>> = Published(listOf<LabelParts>())
    val labelPartsArray get() = _labelPartsArray

    private val _isImportSelectBarcode1DType: Published<Boolean> = Published(false)
    val isImportSelectBarcode1DType get() = _isImportSelectBarcode1DType

    private val _isImportSelectBarcode2DType: Published<Boolean> = Published(false)
    val isImportSelectBarcode2DType get() = _isImportSelectBarcode2DType

    private val _isImportUseTitle: Published<Boolean> = Published(true)
    val isImportUseTitle get() = _isImportUseTitle

    private val _isImportStartRowInput: Published<Boolean> = Published(false)
    val isImportStartRowInput get() = _isImportStartRowInput

    private val _isImportMaxRowInput: Published<Boolean> = Published(false)
    val isImportMaxRowInput get() = _isImportMaxRowInput

    private val _isScaleFit: Published<Boolean> = Published(false)
    val isScaleFit get() = _isScaleFit

    private val _isPDFSelect: Published<Boolean> = Published(false)
    val isPDFSelect get() = _isPDFSelect

    private val _isSliderChanging: Published<Boolean> = Published(false)
    val isSliderChanging get() = _isSliderChanging

    private val _isPartsSizeChanging: Published<Boolean> = Published(false)
    val isPartsSizeChanging get() = _isPartsSizeChanging

    private var _isPartsDragging: Published<Boolean> = Published(false)
    val isPartsDragging get() = _isPartsDragging

    private val _isInputText: Published<Boolean> = Published(false)
    val isInputText get() = _isInputText

    private val _isFocusParts: Published<Boolean> = Published(false)
    val isFocusParts get() = _isFocusParts

    private val _isMultiFocusMode: Published<Boolean> = Published(false)
    val isMultiFocusMode get() = _isMultiFocusMode

    private var _isImageSelect: Published<Boolean> = Published(false)
    val isImageSelect get() = _isImageSelect

    private var _isFileReading: Published<Boolean> = Published(false)
    val isFileReading get() = _isFileReading

    private var _isSetting: Published<Boolean> = Published(false)
    val isSetting get() = _isSetting

    private val _isDismiss: Published<Boolean> = Published(false)
    val isDismiss get() = _isDismiss

    private val _isLabelSave: Published<Boolean> = Published(false)
    val isLabelSave get() = _isLabelSave

    private val _isInputLabelName: Published<Boolean> = Published(false)
    val isInputLabelName get() = _isInputLabelName

    private val _isLabelSaved: Published<Boolean> = Published(false)
    val isLabelSaved get() = _isLabelSaved

    /**
     * Emptied whenever parts are removed. Single parts are taken out of it by identity in
     * removeFocus.
     */
    private val _focusedOrderLabelPartsArray: Published<List<LabelParts>> = Published(listOf<LabelParts>())
    val focusedOrderLabelPartsArray get() = _focusedOrderLabelPartsArray

    private val _nowPageIndex: Published<Int> = Published(0)
    val nowPageIndex get() = _nowPageIndex

    /**
     * Starts at one page. It drops back to 1, with the page index reset to 0, once no PDF, import
     * or numbering part remains.
     */
    private val _pages: Published<Int> = Published(1)
    val pages get() = _pages


    fun moveLabelPartsToFront(labelParts: LabelParts) {
        if (!isEnableMoveToFront(labelParts)) {
            return
        }

        // Swaps with the next entry. For example, [A,B,C] with A becomes [B,A,C], and a part
        // already last is refused by the guard above.
        val idx = labelPartsArray.value.indexOfFirst { it == labelParts }
        if (idx < 0) {
            return
        }

        MutableList(labelPartsArray.value.count()) { index -> labelPartsArray.value[index] }.also {
            Collections.swap(it, idx, idx + 1)
            labelPartsArray.value = it
        }
    }

    fun moveLabelPartsToBack(labelParts: LabelParts) {
        if (!isEnableMoveToBack(labelParts)) {
            return
        }

        val idx = labelPartsArray.value.indexOfFirst { it == labelParts }
        if (idx < 0) {
            return
        }

        // Swaps with the previous entry. For example, [A,B,C] with C becomes [A,C,B].
        MutableList(labelPartsArray.value.count()) { index -> labelPartsArray.value[index] }.also {
            Collections.swap(it, idx, idx - 1)
            labelPartsArray.value = it
        }
    }

    fun moveLabelPartsToFrontMost(labelParts: LabelParts) {
        if (!isEnableMoveToFront(labelParts)) {
            return
        }

        val list = MutableList(labelPartsArray.value.count()) { index -> labelPartsArray.value[index] }
        // Every entry equal to the part is removed before one copy is appended. For example,
        // [A,B,C] with A becomes [B,C,A], and duplicates shrink the list.
        list.removeAll { it == labelParts }
        list.add(labelParts)
        labelPartsArray.value = list
    }

    fun moveLabelPartsToBackMost(labelParts: LabelParts) {
        if (!isEnableMoveToBack(labelParts)) {
            return
        }

        val list = MutableList(labelPartsArray.value.count()) { index -> labelPartsArray.value[index] }
        list.removeAll { it == labelParts }
        // Inserting at index 0 makes the part back-most. For example, [A,B,C] with C becomes
        // [C,A,B].
        list.add(0, labelParts)
        labelPartsArray.value = list
    }

    fun isEnableMoveToFront(labelParts: LabelParts): Boolean {
        val idx = labelPartsArray.value.indexOfFirst { it == labelParts }
        // Returns false when the part is absent or already last, and on an empty list indexOfFirst
        // gives -1.
        return if (idx < 0) { false } else (idx + 1 < labelPartsArray.value.count())
    }

    fun isEnableMoveToBack(labelParts: LabelParts): Boolean {
        val idx = labelPartsArray.value.indexOfFirst { it == labelParts }
        // Returns false when the part is absent or already at index 0.
        return if (idx < 0) { false } else (idx - 1 >= 0)
    }

    fun lockLabelParts() {
        // Does nothing when there is no focused selection. Otherwise every focused part gets the
        // same new state, the negation of the shared flag and not of its own lock. The flag is
        // flipped only after the parts, because the loop reads it.
        focusParts?.let { list ->
            list.forEach {
                it.isLocked().value = !isLockedParts.value
            }
            _isLockedParts.value = !isLockedParts.value
        }
    }

    fun removeLabelParts(labelPartsArray: List<LabelParts>) {
        // The parameter shadows the property, hence this. remove drops only the first equal
        // occurrence of each given part.
        val list = MutableList(this.labelPartsArray.value.count()) { index -> this.labelPartsArray.value[index] }
        labelPartsArray.forEach {
            list.remove(it)
        }
        this.labelPartsArray.value = list.toList()
        focusedOrderLabelPartsArray.value = listOf()
        // Pages are reset only when none of the multi-page kinds is left. Otherwise the page count
        // and current page stay as they were.
        if (this.labelPartsArray.value.filter {
                it is PDFLabelParts ||
                        it is ImportLabelParts ||
                        it is NumberingLabelParts
            }.isEmpty()) {
            _pages.value = 1
            _nowPageIndex.value = 0
        }
        tabIndex = 0
        // Recomputed from the remaining parts, because a removed part may have held the focus.
        _isFocusParts.value = this.labelPartsArray.value.any { it.isFocus().value }
    }

    fun removeFocus(labelParts: LabelParts) {
        labelParts.isFocus().value = false
        _isActiveFontSelectMenu.value = false
        val list = MutableList(focusedOrderLabelPartsArray.value.count()) { focusedOrderLabelPartsArray.value[it] }
        // Matches by identity (===), unlike the equality checks used for reordering.
        list.removeIf {
            if (it === labelParts) {
                true
            } else {
                false
            }
        }
        focusedOrderLabelPartsArray.value = list
        // Only clears the focus flag here. It is never set to true in this method.
        if (focusParts == null) {
            _isFocusParts.value = false
        }
        val currentFocusParts = focusParts
        if (currentFocusParts == null) {
            _isLockedParts.value = false
        } else {
            // The lock flag is true when any focused part that is still left is locked.
            _isLockedParts.value = currentFocusParts.filter { it.isLocked().value }.isNotEmpty()
        }
    }

    fun removeEmptyLabelParts(isChangeProperty: Boolean) {
        // 空のオブジェクトを削除する
        val removeParts = labelPartsArray.value.filter {
            val isEmpty = it.isEmpty()
            isEmpty
        }
        // Nothing happens when no part is empty. When parts are removed, the label length is
        // stretched first, and the property change runs only if the caller asks for it.
        if (removeParts.isNotEmpty()) {
            removeLabelParts(removeParts)
            stretchLabelLength()
            if (isChangeProperty) { changeProperty() }
        }
    }

    fun makeBarcode1D(
        code: String,
        type: LWPrintBarcode.Type,
        showText: Boolean,
        checkDigit: Boolean,
        height: Int,
        resolution: Int
    ): Bitmap {
        // The barcode builders pass their arguments straight to the adapter and return the bitmap
        // it draws.
        return labelEditUseCase.makeBarcode1D(code, type, showText, checkDigit, height, resolution)
    }

    fun makeQRCode(code: String, size: Int, quality: LWPrintQRCode.DataCorrectQuality): Bitmap {
        return labelEditUseCase.makeQRCode(code, size, quality)
    }

    fun makeDataMatrix(
        code: String,
        shape: LWPrintDataMatrix.ShapeType,
        prefix: LWPrintDataMatrix.PrefixType
    ): Bitmap {
        return labelEditUseCase.makeDataMatrix(
            code, shape, prefix
        )
    }

    override fun openLabelSetting() {
        super.openLabelSetting()
        // The base setup runs first, then this view model's setting values are filled in.
        setLabelSettingValue()
    }

    override fun labelSettingOkAction() {
        super.labelSettingOkAction()
        labelSetting()
        // Marks the label as not loaded after the new settings are applied, and the printer
        // setting screen watches this flag.
        _isLabelLoaded.value = false
    }

    override fun navigation(link: NavigationLinks) {
        when (link) {
            NavigationLinks.PrintPreview -> {
                // Stores a builder instead of calling the router at once. nowPageIndex is read
                // when the builder is invoked, not when navigation is requested.
                printPreviewView.value = {
                    router.printPreview(context, savedStateHandle, nowPageIndex.value, getIsNavigationActive(link, NavigationLinks.LabelEdit)
                    )
                }
            }

            NavigationLinks.PrinterSetting -> {
                printerSettingView.value = {
                    router.printerSetting(context,
                        savedStateHandle,
                        isNavigationActive = getIsNavigationActive(link, NavigationLinks.LabelEdit),
                        tapeKindAndWidth = TapeKindAndWidth(
                            printTapeKind.value,
                            printTapeWidth.value
                        ),
                        isLabelDisplay = _isLabelLoaded
                    )
                }
            }

            NavigationLinks.PartsPreview -> {
                // The view model itself is passed as the parts adapter, so the preview works on
                // the same parts list.
                partsPreviewView.value = { router.partsPreview(
                    partsAdapter = this, isNavigationActive = getIsNavigationActive(link, NavigationLinks.LabelEdit)
                ) }
            }

            NavigationLinks.Scan -> {
                scanView.value = {
                    router.scan(labelEditViewModel = this,
                        isNavigationActive = getIsNavigationActive(link, NavigationLinks.LabelEdit)
                    )
                }
            }

            else -> {}
        }
        // Runs for every link, including those that store no builder, and only after the matching
        // builder has been set.
        super.navigation(link)
    }

    fun navigationBack() {
        _isNavigationActive.value = false
        // Removes this view model's entry from the printer status subscribers, keyed by
        // viewModelName.
        subjectPrinterStatus.remove(viewModelName)
    }
}
