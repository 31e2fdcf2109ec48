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
}
