/*
 * Declares the state held by the label-editing screen's view model, which extends ViewModelBase
 * and declares no methods of its own here. Most of the state sits in lateinit properties typed
 * Published or OptionalPublished. These cover label size and margins, canvas zoom and offsets,
 * layout rectangles, import settings, pages and previews, and menu and dialog flags. Each lateinit
 * property must be assigned before its first read, or Kotlin throws
 * UninitializedPropertyAccessException. A smaller set of plain fields starts as null or zero and
 * can be read at any time.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.PointF
import app.frame.FrameData
import app.frame.LabelPartsAdapter
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.usecase.BarcodeData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import java.time.LocalDateTime
import java.util.UUID
import router.LabelEditRouter

/**
 * ラベル編集画面のビジネスロジック・状態管理を担うViewModel。
 */
class LabelEditViewModel : ViewModelBase() {

    /**
     * Plain nullable fields rather than Published ones, so null stands for "not set" and reading
     * them never throws the way an unassigned lateinit would.
     */
    private var addPartsPosition: PointF? = null
    private var barcodeErrorActionForCustomUtiCanceled: (() -> Unit)? = null
    private var gestureAnchor: Anchor? = null
    /**
     * Starts at 0, so before anything assigns it, the first index is the current one.
     */
    private var tabIndex: Int = 0
    private var tapTargetId: UUID? = null
    private var trimmedImage: Bitmap? = null

    // ===== @Published 状態 =====

    private lateinit var isLabelLoaded: Published<Boolean>
    /**
     * Private Published properties can only be assigned and read inside this class; the public
     * ones further down can be both read and replaced by any caller, since a lateinit var keeps a
     * public setter.
     */
    private lateinit var isNavigationActive: Published<Boolean>
    private lateinit var savePattern: Published<LabelSavePattern>
    private lateinit var labelLength: Published<Float>
    /**
     * Public, so other classes can read or swap the whole Published instance, not just its value.
     */
    lateinit var labelWidth: Published<Float>
    lateinit var labelTopMargin: Published<Float>
    private lateinit var labelBottomMargin: Published<Float>
    lateinit var horizontalLabelMargin: Published<Float>
    private lateinit var isActiveTextField: Published<Boolean>
    private lateinit var isActiveFontSelectMenu: Published<Boolean>
    private lateinit var isTextConfirm: Published<Boolean>
    private lateinit var isShowGuideLine: Published<Boolean>
    private lateinit var isLockedParts: Published<Boolean>
    private lateinit var isBarcode1dTypeSelect: Published<Boolean>
    private lateinit var isBarcode2dTypeSelect: Published<Boolean>
    private lateinit var isOpenImportMenu: Published<Boolean>
    private lateinit var isImportSelect: Published<Boolean>
    private lateinit var isImportTypeSelect: Published<Boolean>

    /**
     * Internal visibility limits access to the same module, unlike the public properties, which
     * any module can reach.
     */
    internal lateinit var labelEditUseCase: LabelPartsAdapter
    private lateinit var labelPartsFactory: LabelPartsFactory
    private lateinit var router: LabelEditRouter
    /**
     * Holds a read-only List type, so changing the parts means assigning a new list, not mutating
     * this one through this reference.
     */
    lateinit var labelPartsArray: Published<List<LabelParts>>
    /**
     * Uses OptionalPublished with a nullable element type, so an absent value is carried inside
     * the wrapper while the wrapper itself still has to be assigned before use.
     */
    private lateinit var columnData: OptionalPublished<ImportColumnData?>
    lateinit var importData: Published<ImportData>
    private lateinit var importSelectColumn: Published<Int>
    private lateinit var isImportSelectBarcode1DType: Published<Boolean>
    private lateinit var isImportSelectBarcode2DType: Published<Boolean>
    private lateinit var isImportUseTitle: Published<Boolean>
    lateinit var importStartRow: Published<Int>
    lateinit var importRows: Published<Int>
    private lateinit var isImportStartRowInput: Published<Boolean>
    private lateinit var isImportMaxRowInput: Published<Boolean>
    private lateinit var inputImportDefaultValue: Published<Int>
    lateinit var zoomScale: Published<Float>
    private lateinit var scaleValue: Published<Float>
    private lateinit var editCanvasDefaultOffsetY: Published<Float>
    private lateinit var editCanvasOffsetX: Published<Float>
    private lateinit var editCanvasOffsetY: Published<Float>
    lateinit var isScaleFit: Published<Boolean>
    private lateinit var galdeRioScaleValue: Published<Float>
    private lateinit var labelPartsRect: Published<Rect>
    private lateinit var printableLocalRect: Published<Rect>
    lateinit var printableGlobalRect: Published<Rect>
    lateinit var editableLocalRect: Published<Rect>
    lateinit var editableGlobalRect: Published<Rect>
    /**
     * Unlike its neighbours, this Rect is nullable inside a plain Published, so callers must
     * handle a null value even after the property is initialised.
     */
    private lateinit var lineTextRect: Published<Rect?>
    private lateinit var multiRotation: Published<Float>
    private lateinit var isPDFSelect: Published<Boolean>
    private lateinit var isSliderChanging: Published<Boolean>
    private lateinit var isPartsSizeChanging: Published<Boolean>
    private lateinit var isPartsDragging: Published<Boolean>
    private lateinit var canDoubleTap: Published<Boolean>
    private lateinit var isShrinkLabelLength: Published<Boolean>
    private lateinit var isInputText: Published<Boolean>
    private lateinit var isFocusParts: Published<Boolean>
    private lateinit var isMultiFocusMode: Published<Boolean>
    lateinit var canAddScroll: Published<Boolean>
    /**
     * Double here while printResolution is Int, so the two need an explicit conversion wherever
     * they are combined.
     */
    private lateinit var dpi: Published<Double>
    private lateinit var printResolution: Published<Int>
    private lateinit var isActiveDatePicker: Published<Boolean>

    /**
     * A plain public var rather than a Published one, so it starts as null and can be set directly
     * by any caller.
     */
    var inputDateTime: LocalDateTime? = null

    private lateinit var isActiveTimePicker: Published<Boolean>
    /**
     * The dialog is nullable inside the wrapper, so null stands for "no dialog held" while the
     * property itself is initialised.
     */
    private lateinit var datePickerDialog: Published<AlertDialog?>
    private lateinit var isCameraLightOn: Published<Boolean>
    lateinit var galdeRioRect: Published<Rect>
    private lateinit var galdeRioShowSize: Published<Size>
    private lateinit var pickedImage: OptionalPublished<Bitmap?>
    private lateinit var isImageSelect: Published<Boolean>
    private lateinit var isFileReading: Published<Boolean>
    private lateinit var isSetting: Published<Boolean>
    private lateinit var isDismiss: Published<Boolean>
    private lateinit var isLabelSave: Published<Boolean>
    private lateinit var isInputLabelName: Published<Boolean>
    lateinit var isLabelSaved: Published<Boolean>
    private lateinit var labelName: Published<String>
    private lateinit var defaultLabelName: Published<String>
    private lateinit var focusedOrderLabelPartsArray: Published<List<LabelParts>>
    lateinit var previewImages: Published<List<Bitmap>>
    internal lateinit var nowGetPreviewImageIndex: Published<Int>
    private lateinit var nowPageIndex: Published<Int>
    lateinit var pages: Published<Int>
    lateinit var pagesText: Published<String>
    private lateinit var oldLabelLength: Published<Float>
    /**
     * Starts at 0 and, as a plain Int, is readable before any setup runs.
     */
    private var inputLineNumber: Int = 0
    private lateinit var adsorptionVerticalPattern: AdsorptionVerticalPattern
    private lateinit var adsorptionHorizontalPattern: AdsorptionHorizontalPattern
    /**
     * Plain Int starting at 0, readable before any setup runs.
     */
    private var threshold: Int = 0
    private lateinit var frameDataArray: Published<List<FrameData>>
    /**
     * A val initialised to an empty list, so it can never be reassigned and stays empty through
     * this reference.
     */
    private val presetDataArray: List<LabelPartsAdapter.PresetData> = listOf()
    /**
     * Declared var, unlike its neighbours, so this list can be replaced after construction even
     * though the List it holds is read-only.
     */
    private var symbolPresetArray: List<LabelPartsAdapter.PresetData> = listOf()
    private val barcodeDataArray: List<BarcodeData> = listOf()
    private val dateFormatDataArray: List<LabelPartsAdapter.DateFormatData> = listOf()

    /**
     * Private Published flag like canRedo below; both must be assigned before their first read.
     */
    private lateinit var canUndo: Published<Boolean>

    private lateinit var canRedo: Published<Boolean>

}
