/*
 * Builds and holds the observable state of a label-editing screen. This covers label geometry,
 * canvas zoom and offsets, menu and dialog flags, import settings, preview paging, undo and redo
 * flags, and the lookup tables the editor draws from. Every piece of state is a Published or
 * OptionalPublished wrapper created in the single init block, each with a starting value and
 * usually a string store key. A few wrappers carry willSet hooks that set other wrappers; for
 * example, dropping part focus also leaves multi-select mode, and that resets the shared rotation.
 * The rest of init reads bundled assets: the frame plists under frames, then the preset, barcode
 * and date format plists, logging and skipping any file that fails to open or parse.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.PlistName
import com.epson.labeleditorcore.usecase.BarcodeData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.lwprint.sdk.formdata.PlistParser
import app.frame.FrameData
import app.frame.LabelPartsAdapter
import app.frame.PriorityComparator
import navigation.LabelEditRouter
import java.io.IOException
import java.time.LocalDateTime
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import app.printer.error.PrintError
import app.frame.LabelPartsAdapter.PresetData
import java.util.UUID
import app.bitmap.scaleToFitLongSide
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.frame.LanguageSettings
import android.content.Context.MODE_PRIVATE
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import app.bitmap.medianLuminance
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.round
import units.DimensionConverter
import app.text.TextUtils2
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import app.print.FocusOrderEntry
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.epson.labeleditorcore.entity.Barcode1dInfo
import com.epson.labeleditorcore.entity.Barcode2dInfo
import com.epson.labeleditorcore.entity.BarcodeObject
import com.epson.labeleditorcore.entity.ColumnData
import com.epson.labeleditorcore.entity.DateObject
import com.epson.labeleditorcore.entity.ImportObject
import com.epson.labeleditorcore.entity.LineMode
import com.epson.labeleditorcore.entity.LineOption
import com.epson.labeleditorcore.entity.NumberingObject
import com.epson.labeleditorcore.entity.NumberingOption
import com.epson.labeleditorcore.entity.NumberingType
import com.epson.labeleditorcore.entity.QRCodeCharset
import com.epson.labeleditorcore.entity.QRCodeModel
import com.epson.labeleditorcore.entity.TableObject
import com.epson.labeleditorcore.entity.TapeData
import com.epson.labeleditorcore.entity.TextObject
import com.epson.labeleditorcore.entity.TextOption
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportTextLabelParts
import app.text.offsetOf as packOffset
import app.text.TextUtils2.Companion.truncateByGraphemes
import java.math.BigDecimal
import com.epson.labeleditorcore.common.util.BarcodeUtil
import kotlin.math.ceil
import kotlin.math.min
import com.epson.lwprint.sdk.LWPrintBarcode
import com.epson.lwprint.sdk.LWPrintDataMatrix
import com.epson.lwprint.sdk.LWPrintQRCode
import java.util.Collections
import java.util.Locale

/**
 * The router, isLabelLoaded and isNavigationActive arguments are stored as the same instances
 * passed in, so the caller and this view model share those wrappers. The context is not kept in a
 * field here; init hands it to ViewModelBase, the adapter, screen measurement, the dialog builder
 * and the asset reads.
 */
class LabelEditViewModel(
    context: Context,
    savedStateHandle: SavedStateHandle,
    router: LabelEditRouter,
    isLabelLoaded: Published<Boolean>,
    isNavigationActive: Published<Boolean>,
) : ViewModelBase(context, savedStateHandle, navigationLink = NavigationLinks.LabelEdit) {
    /** ルーター */
    val router: LabelEditRouter

    /** 読み込み済みラベルかどうか */
    private val isLabelLoaded: Published<Boolean>

    /** ナビゲーションがアクティブかどうか */
    val isNavigationActive: Published<Boolean>

    /** UseCase */
    val labelEditUseCase: LabelPartsAdapter

    /** インスタンス生成用クラス */
    val labelPartsFactory: LabelPartsFactory

    /** 保存方法 */
    val savePattern: Published<LabelSavePattern>

    /** ラベルの長さ */
    val labelLength: Published<Float>

    /** ラベルの幅 */
    val labelWidth: Published<Float>

    /** ラベル上の余白 */
    val labelTopMargin: Published<Float>

    /** ラベル下の余白 */
    val labelBottomMargin: Published<Float>

    /** ラベル左右の余白 */
    val horizontalLabelMargin: Published<Float>

    /** テキストフィールドが編集中かどうか */
    val isActiveTextField: Published<Boolean>

    /** フォント選択メニューが表示中かどうか */
    val isActiveFontSelectMenu: Published<Boolean>

    /** テキスト編集が終わったことを伝えるためのフラグ */
    val isTextConfirm: Published<Boolean>

    /** ガイドラインの表示フラグ */
    val isShowGuideLine: Published<Boolean>

    /** パーツがロックされているかどうか */
    val isLockedParts: Published<Boolean>

    /** 1Dバーコードの種類選択メニューを表示しているかどうか */
    val isBarcode1dTypeSelect: Published<Boolean>

    /** 2Dバーコードの種類選択メニューを表示しているかどうか */
    val isBarcode2dTypeSelect: Published<Boolean>

    /** インポート選択メニューが表示中かどうか */
    val isOpenImportMenu: Published<Boolean>

    /** インポートしているかどうか */
    val isImportSelect: Published<Boolean>

    /** インポートするデータ種類を選択しているかどうか */
    val isImportTypeSelect: Published<Boolean>

    /** ラベルパーツ配列データ */
    val labelPartsArray: Published<List<LabelParts>>

    /** インポート選択したテキストデータ */
    val columnData: OptionalPublished<ImportColumnData>

    /** インポートしたデータ */
    val importData: Published<ImportData>

    /** インポートしたデータから選択した列番号 */
    val importSelectColumn: Published<Int>

    /** インポートしたデータから1Dバーコード選択  */
    val isImportSelectBarcode1DType: Published<Boolean>

    /** インポートしたデータから2Dバーコード選択  */
    val isImportSelectBarcode2DType: Published<Boolean>

    /** タイトル行を使用するかどうか */
    val isImportUseTitle: Published<Boolean>

    /** 読込開始行の値 */
    val importStartRow: Published<Int>

    /** 読込行数の値 */
    val importRows: Published<Int>

    /** 読込開始行を入力しているかどうか */
    val isImportStartRowInput: Published<Boolean>

    /** 読込行数を入力しているかどうか */
    val isImportMaxRowInput: Published<Boolean>

    /** インポートデフォルト値セット時のテキスト */
    val inputImportDefaultValue: Published<Int>

    /** 画面の拡大率 */
    val zoomScale: Published<Float>

    /** 画面の拡大率 */
    val scaleValue: Published<Float>

    /** ラベル編集画面の縦方向初期値 */
    val editCanvasDefaultOffsetY: Published<Float>

    /** ラベル編集画面X軸方向オフセット値 */
    val editCanvasOffsetX: Published<Float>

    /** ラベル編集画面Y軸方向オフセット値 */
    val editCanvasOffsetY: Published<Float>

    /** 画面フィットにするかしないか */
    val isScaleFit: Published<Boolean>

    /** image trim画面の拡大率 */
    val galdeRioScaleValue: Published<Float>

    /** LabelPartsRect */
    val labelPartsRect: Published<Rect>

    /** printableLocalRect  */
    val printableLocalRect: Published<Rect>

    /** printableGlobalRect */
    val printableGlobalRect: Published<Rect>

    /** editableLocalRect */
    val editableLocalRect: Published<Rect>

    /** editableGlobalRect */
    val editableGlobalRect: Published<Rect>

    /** lineTextRect */
    val lineTextRect: Published<Rect>

    /** 複数選択しているLabelPartsに対する回転数値 */
    val multiRotation: Published<Float>

    /** 開くファイルがPDFか */
    val isPDFSelect: Published<Boolean>

    /** スライダーを動かしているかどうか */
    val isSliderChanging: Published<Boolean>

    /** パーツのサイズを変更しているかどうか  */
    val isPartsSizeChanging: Published<Boolean>

    /** パーツをドラッグ中かどうか  */
    var isPartsDragging: Published<Boolean>

    /** パーツをダブルタップして編集可能かどうか  */
    val canDoubleTap: Published<Boolean>

    /** 縮小モードか  */
    var isShrinkLabelLength: Published<Boolean>

    /** パーツ入力中かどうか  */
    val isInputText: Published<Boolean>

    /** パーツ選択状態になっているかどうか */
    val isFocusParts: Published<Boolean>

    /** 複数選択モードになっているかどうか */
    val isMultiFocusMode: Published<Boolean>

    /** スクロールが可能か  */
    val canAddScroll: Published<Boolean>

    /** DPI(ラベルDPI) */
    val dpi: Published<Double>

    /** ラベル出力dpi */
    val printResolution: Published<Int>

    /** DatePickerを表示しているかどうか */
    val isActiveDatePicker: Published<Boolean>

    /** 日付選択中に変更している時刻 */
    var inputDateTime: LocalDateTime

    /** TimePickerを表示しているかどうか */
    var isActiveTimePicker: Published<Boolean>

    /** 日付選択ダイアログ */
    val datePickerDialog: Published<AlertDialog>

    /** カメラのライトがONかどうか */
    val isCameraLightOn: Published<Boolean>

    /** 画像トリミング枠のサイズ */
    val galdeRioRect: Published<Rect>

    /** 画像トリミングで表示しているイメージのサイズ */
    var galdeRioShowSize: Published<Size>

    /** 選択した画像 */
    var pickedImage: OptionalPublished<Bitmap>

    /** イメージ画面表示中か */
    var isImageSelect: Published<Boolean>

    /** 画像ファイル読み込み中か */
    var isFileReading: Published<Boolean>

    /** イメージ画面以外の設定表示中か */
    var isSetting: Published<Boolean>

    /** その他の画面を閉じるダイアログを表示中か */
    val isDismiss: Published<Boolean>

    /** ラベル保存ダイアログを表示中か */
    val isLabelSave: Published<Boolean>

    /** 名前入力ダイアログを表示中か */
    val isInputLabelName: Published<Boolean>

    /** ラベルの保存が完了したかどうか */
    val isLabelSaved: Published<Boolean>

    /** ラベル名 */
    val labelName: Published<String>

    /** デフォルトラベル名 */
    val defaultLabelName: Published<String>

    /** フォーカス順に並び替えたLabelParts */
    val focusedOrderLabelPartsArray: Published<List<LabelParts>>

    /** プレビューのbitmapデータ */
    var previewImages: Published<List<Bitmap>>

    /** プレビューで画像生成した番号 */
    val nowGetPreviewImageIndex: Published<Int>

    /** 再描画する際に必要なプレビュー番号 */
    val nowPageIndex: Published<Int>

    /** このラベルで必要なページ数 */
    val pages: Published<Int>

    /** ページ数表示 */
    var pagesText: Published<String>

    /** ラベルの長さ(編集した時に使用するため) */
    val oldLabelLength: Published<Float>

    /** inputLineメソッド用現在行数値 */
    var inputLineNumber: Int

    /** 縦の吸着ルール */
    var adsorptionVerticalPattern: AdsorptionVerticalPattern

    /** 横の吸着ルール */
    var adsorptionHorizontalPattern: AdsorptionHorizontalPattern

    /** 色の閾値 */
    var threshold: Int

    /** 枠データ配列 */
    val frameDataArray: Published<List<FrameData>>

    /** プリセットデータ配列 */
    private val presetDataArray: List<LabelPartsAdapter.PresetData>

    /** マークのプリセットデータ配列 */
    var symbolPresetArray: List<LabelPartsAdapter.PresetData>

    /** バーコードデータ配列 */
    val barcodeDataArray: List<BarcodeData>

    /** 日時フォーマットデータ配列 */
    val dateFormatDataArray: List<LabelPartsAdapter.DateFormatData>

    /** アンドゥ可能かどうか */
    var canUndo: Published<Boolean>

    /** リドゥ可能かどうか */
    var canRedo: Published<Boolean>

    init {
        this.router = router
        this.isLabelLoaded = isLabelLoaded
        this.isNavigationActive = isNavigationActive
        // The adapter is created first because init later calls it for the tape resolution and for
        // every frame plist, so it must exist before those steps.
        labelEditUseCase = LabelPartsAdapter(context)
        labelPartsFactory = LabelPartsFactory()
        // The save pattern is fixed from isLabelLoaded as it stands at construction: true gives
        // LoadNew and false gives New. A later change to isLabelLoaded does not alter it.
        val initSavePattern =
            if (isLabelLoaded.value) LabelSavePattern.LoadNew else LabelSavePattern.New
        savePattern = Published<LabelSavePattern>(wrappedValue = initSavePattern, storeKey = null)
        // Geometry starts as a 1 by 1 label with all margins at zero.
        labelLength = Published<Float>(wrappedValue = 1F, storeKey = "LABEL_LENGTH")
        labelWidth = Published<Float>(wrappedValue = 1F, storeKey = "LABEL_WIDTH")
        labelTopMargin = Published<Float>(wrappedValue = 0F, storeKey = "LABEL_TOP_MARGIN")
        labelBottomMargin = Published<Float>(wrappedValue = 0F, storeKey = "LABEL_BOTTOM_MARGIN")
        horizontalLabelMargin =
            Published<Float>(wrappedValue = 0F, storeKey = "HORIZONTAL_LABEL_MARGIN")
        // The hook receives the new and old values. Only the true to false transition, which ends
        // a text edit, removes empty parts through removeEmptyLabelParts(false), calls
        // endEdit(false) on every part and clears textFieldValue. Every other assignment,
        // including false to true and repeating the current value, resets isTextConfirm to false.
        // The closure reads labelPartsArray and isTextConfirm, which are assigned further down in
        // init, so it must not fire before init has finished.
        isActiveTextField =
            Published<Boolean>(wrappedValue = false,
                willSet = { newValue: Boolean, oldValue: Boolean, _: Published<Boolean> ->
                    if (!newValue && oldValue) {
                        // 編集完了処理がこの中に来る
                        removeEmptyLabelParts(false)
                        // labelPartsArray.value is read after removeEmptyLabelParts has run, so
                        // the loop ends editing on whatever list that call left behind.
                        labelPartsArray.value.forEach { labelParts: LabelParts ->
                            labelParts.endEdit(false)
                        }
                        textFieldValue.value = null
                    } else {
                        isTextConfirm.value = false
                    }
                },
                storeKey = "IS_ACTIVE_TEXT_FIELD")
        isActiveFontSelectMenu =
            Published<Boolean>(wrappedValue = false, storeKey = "IS_ACTIVE_FONT_SELECT_MENU")
        isTextConfirm = Published<Boolean>(wrappedValue = false, storeKey = "IS_TEXT_CONFIRM")
        isShowGuideLine = Published<Boolean>(wrappedValue = false, storeKey = null)
        isLockedParts = Published<Boolean>(wrappedValue = false, storeKey = "IS_LOCKED_PARTS")
        isBarcode1dTypeSelect = Published<Boolean>(wrappedValue = false, storeKey = "IS_BARCODE_1D_TYPE_SELECT")
        isBarcode2dTypeSelect = Published<Boolean>(wrappedValue = false, storeKey = "IS_BARCODE_2D_TYPE_SELECT")
        isOpenImportMenu = Published<Boolean>(wrappedValue = false, storeKey = "IS_OPEN_IMPORT_MENU")
        isImportSelect = Published<Boolean>(wrappedValue = false, storeKey = "IS_IMPORT_SELECT")
        isImportTypeSelect = Published<Boolean>(wrappedValue = false, storeKey = "IS_IMPORT_TYPE_SELECT")
        // The part list starts empty, so the hooks that loop over it do nothing until parts are
        // added.
        labelPartsArray = Published<List<LabelParts>>(wrappedValue = listOf(), storeKey = "LABEL_PARTS_ARRAY")
        columnData = OptionalPublished<ImportColumnData>(null, key = "COLUMN_DATA")
        importData = Published<ImportData>(wrappedValue = ImportData(), storeKey = "IMPORT_DATA")
        importSelectColumn = Published<Int>(wrappedValue = 0, storeKey = "IMPORT_SELECT_COLUMN")
        isImportSelectBarcode1DType = Published<Boolean>(wrappedValue = false, storeKey = "IS_IMPORT_SELECT_BARCODE_1D_TYPE")
        isImportSelectBarcode2DType = Published<Boolean>(wrappedValue = false, storeKey = "IS_IMPORT_SELECT_BARCODE_2D_TYPE")
        isImportUseTitle = Published<Boolean>(wrappedValue = false, storeKey = "IS_IMPORT_USE_TITLE")
        importStartRow = Published<Int>(wrappedValue = 0, storeKey = "IMPORT_START_ROW")
        importRows = Published<Int>(wrappedValue = 0, storeKey = "IMPORT_ROWS")
        // Closing the start-row input, a true to false transition, clears the shared
        // textFieldValue. Opening it, or assigning the value it already has, leaves the text
        // untouched.
        isImportStartRowInput =
            Published<Boolean>(wrappedValue = false,
                willSet = { newValue: Boolean, oldValue: Boolean, _: Published<Boolean> ->
                    if (!newValue && oldValue) {
                        textFieldValue.value = null
                    }
                },
                storeKey = "IS_IMPORT_START_ROW_INPUT")
        // Same rule as the start-row flag: only closing the max-row input clears textFieldValue.
        isImportMaxRowInput =
            Published<Boolean>(wrappedValue = false,
                willSet = { newValue: Boolean, oldValue: Boolean, _: Published<Boolean> ->
                    if (!newValue && oldValue) {
                        textFieldValue.value = null
                    }
                },
                storeKey = "IS_IMPORT_MAX_ROW_INPUT")
        inputImportDefaultValue = Published<Int>(wrappedValue = 0, storeKey = "INPUT_IMPORT_DEFAULT_VALUE")
        zoomScale = Published<Float>(wrappedValue = 1F, storeKey = "ZOOM_SCALE")
        scaleValue = Published<Float>(wrappedValue = 1f, storeKey = "SCALE_VALUE")
        // The default vertical offset is minus half the screen height in dp; for example, an 800
        // dp tall screen gives -400. It is computed once, at construction.
        editCanvasDefaultOffsetY = Published<Float>(
            wrappedValue = -(ScreenUtil.getScreenHeightDp(context) / 2f),
            storeKey = "EDIT_CANVAS_DEFAULT_OFFSET_Y")
        editCanvasOffsetX = Published<Float>(wrappedValue = 0f, storeKey = "EDIT_CANVAS_OFFSET_X")
        // This wrapper must be created after editCanvasDefaultOffsetY because it copies that value
        // as its start. Both begin equal, and only the current offset is expected to move
        // afterwards.
        editCanvasOffsetY = Published<Float>(
            wrappedValue = editCanvasDefaultOffsetY.value, storeKey = "EDIT_CANVAS_OFFSET_Y")
        isScaleFit = Published<Boolean>(wrappedValue = false, storeKey = "IS_SCALE_FIT")
        galdeRioScaleValue = Published<Float>(wrappedValue = 1f, storeKey = "IMAGE_TRIM_SCALE_VALUE")
        labelPartsRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "LABEL_PARTS_RECT")
        printableLocalRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "PRINTABLE_LOCAL_RECT")
        printableGlobalRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "PRINTABLE_GLOBAL_RECT")
        editableLocalRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "EDITABLE_LOCAL_RECT")
        editableGlobalRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "EDITABLE_GLOBAL_RECT")
        lineTextRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "LINE_TEXT_RECT")
        // The multiRotation hook does nothing, so assigning it has no side effects. Resetting it
        // to 0 is driven from the isMultiFocusMode hook instead.
        multiRotation = Published<Float>(
            wrappedValue = 0F,
            willSet = { _: Float, _: Float, _: Published<Float> -> },
            storeKey = "MULTI_ROTATION")
        isPDFSelect = Published<Boolean>(wrappedValue = false, storeKey = "IS_PDF_SELECT")
        isSliderChanging = Published<Boolean>(wrappedValue = false, storeKey = null)
        isPartsSizeChanging = Published<Boolean>(wrappedValue = false, storeKey = null)
        isPartsDragging = Published<Boolean>(wrappedValue = false, storeKey = null)
        // canDoubleTap is the only flag in this group that starts true.
        canDoubleTap = Published<Boolean>(wrappedValue = true, storeKey = "CAN_DOUBLE_TAP")
        isShrinkLabelLength = Published<Boolean>(wrappedValue = false, storeKey = "IS_SHRINK_LABEL_LENGTH")
        isInputText = Published<Boolean>(wrappedValue = false, storeKey = "IS_INPUT_TEXT")
        // The old value is ignored. Setting true closes the 1D and 2D barcode type menus and the
        // import menu, even if focus was already on. Setting false clears isFocus on every part,
        // closes the font menu and sets isMultiFocusMode to false, whose own hook then zeroes
        // multiRotation. Example: with multi-select on and rotation at 30, assigning false removes
        // focus from all parts, ends multi-select and returns the rotation to 0.
        isFocusParts = Published<Boolean>(
            wrappedValue = false,
            willSet = { newValue: Boolean, _: Boolean, _: Published<Boolean> ->
                if (newValue) {
                    // パーツを選択した場合に、メニューを閉じる処理が動く
                    isBarcode1dTypeSelect.value = false
                    isBarcode2dTypeSelect.value = false
                    isOpenImportMenu.value = false
                } else {
                    labelPartsArray.value.forEach { labelParts: LabelParts ->
                        labelParts.isFocus.value = false
                    }
                    isActiveFontSelectMenu.value = false
                    isMultiFocusMode.value = false
                }
            },
            storeKey = "IS_FOCUS_PARTS")
        // Only leaving multi-select, a true to false transition, resets multiRotation to 0.
        // Entering it, or setting false while it is already false, keeps the current rotation.
        isMultiFocusMode =
            Published<Boolean>(wrappedValue = false,
                willSet = { newValue: Boolean, oldValue: Boolean, _: Published<Boolean> ->
                    if (!newValue && oldValue) {
                        multiRotation.value = 0F
                    }
                },
                storeKey = "IS_MULTI_FOCUS_MODE")
        canAddScroll = Published<Boolean>(wrappedValue = false, storeKey = "CAN_ADD_SCROLL")
        dpi = Published<Double>(wrappedValue = 0.0, storeKey = "DPI")
        // The starting print resolution comes from the adapter's resolveTapeResolution for this
        // context.
        val printLevel = labelEditUseCase.resolveTapeResolution(context)
        // Every assignment, whatever the old and new values, has each ImageLabelParts in
        // labelPartsArray rebuild its threshold image through setThresholdImage. Other part types
        // are skipped.
        printResolution =
            Published<Int>(wrappedValue = printLevel,
                willSet = { _: Int, _: Int, _: Published<Int> ->
                    labelPartsArray.value.forEach { labelParts: LabelParts ->
                        if (labelParts is ImageLabelParts) {
                            labelParts.setThresholdImage()
                        }
                    }
                },
                storeKey = "PRINT_RESOLUTION")
        isActiveDatePicker = Published<Boolean>(wrappedValue = false, storeKey = "IS_ACTIVE_DATE_PICKER")
        // inputDateTime starts at the moment of construction, not when a picker opens, and is a
        // plain field rather than a wrapper.
        inputDateTime = LocalDateTime.now()
        isActiveTimePicker = Published<Boolean>(wrappedValue = false, storeKey = "IS_ACTIVE_TIME_PICKER")
        // An empty dialog is built from context up front, so the wrapper holds a non-null dialog
        // from the start.
        datePickerDialog = Published<AlertDialog>(wrappedValue = AlertDialog.Builder(context).create(), storeKey = null)
        isCameraLightOn = Published<Boolean>(wrappedValue = false, storeKey = "IS_CAMERA_LIGHT_ON")
        galdeRioRect = Published<Rect>(wrappedValue = Rect.zero, storeKey = "IMAGE_TRIM_RECT")
        galdeRioShowSize = Published<Size>(wrappedValue = Size.zero, storeKey = "IMAGE_TRIM_SHOW_SIZE")
        pickedImage = OptionalPublished<Bitmap>(null, key = null)
        isImageSelect = Published<Boolean>(wrappedValue = false, storeKey = null)
        isFileReading = Published<Boolean>(wrappedValue = false, storeKey = "IS_FILE_READING")
        isSetting = Published<Boolean>(wrappedValue = false, storeKey = null)
        isDismiss = Published<Boolean>(wrappedValue = false, storeKey = "IS_DISMISS")
        isLabelSave = Published<Boolean>(wrappedValue = false, storeKey = "IS_LABEL_SAVE")
        // Closing the name dialog, a true to false transition, clears textFieldValue in the same
        // way as the import row inputs.
        isInputLabelName = Published<Boolean>(wrappedValue = false,
            willSet = { newValue: Boolean, oldValue: Boolean, _: Published<Boolean> ->
                if (!newValue && oldValue) {
                    textFieldValue.value = null
                }
            }, storeKey = "IS_INPUT_LABEL_NAME")
        isLabelSaved = Published<Boolean>(wrappedValue = false, storeKey = "IS_LABEL_SAVED")
        // The name is copied from ApplicationData.tapeLabel once, at construction. Later changes
        // there are not picked up.
        labelName = Published<String>(wrappedValue = ApplicationData.tapeLabel.labelName, storeKey = "LABEL_NAME")
        defaultLabelName = Published<String>(wrappedValue = "", storeKey = "DEFAULT_LABEL_NAME")
        focusedOrderLabelPartsArray = Published<List<LabelParts>>(wrappedValue = listOf(), storeKey = "FOCUSED_ORDER_LABEL_PARTS_ARRAY")
        previewImages = Published<List<Bitmap>>(wrappedValue = listOf(), storeKey = null)
        nowGetPreviewImageIndex = Published<Int>(wrappedValue = 0, storeKey = "NOW_GET_PREVIEW_IMAGE_INDEX")
        nowPageIndex = Published<Int>(wrappedValue = 0, storeKey = "NOW_PAGE_INDEX")
        pages = Published<Int>(wrappedValue = 1, storeKey = null)
        // pagesText is created after pages, so it starts as the text form of pages, "1".
        pagesText = Published<String>(wrappedValue = pages.value.toString(), storeKey = "PAGES_TEXT")
        oldLabelLength = Published<Float>(wrappedValue = 1F, storeKey = "OLD_LABEL_LENGTH")
        // Line numbering starts at 1, and both snap patterns start as None.
        inputLineNumber = 1
        adsorptionVerticalPattern = AdsorptionVerticalPattern.None
        adsorptionHorizontalPattern = AdsorptionHorizontalPattern.None

        // threshold is a plain Int field rather than a Published wrapper, so no hook runs when it
        // changes.
        threshold = 128

        // フレームのデフォルトデータを取得
        val rulerPlistPath = "frames/org/Frame.plist"
        // The default frame is always read from the fixed folder frames/org, independent of the
        // listing below.
        val defaultFrameData: FrameData =
            labelEditUseCase.readFramePlist(context, rulerPlistPath)
        // assets/frames 配下のフレームフォルダ名一覧
        val framePlistFileNames: List<String> =
            try {
                // If AssetManager.list returns null or throws IOException, the result is an empty
                // list. The exception is logged, and only the default frame ends up in
                // frameDataArray.
                context.resources.assets.list("frames")?.toList() ?: listOf()
            } catch (e: IOException) {
                AppLogger.logException(e)
                listOf()
            }
        // Each listed name becomes frames/<name>. Any path whose lowercased form contains
        // frames/org is dropped, so the default folder is not read twice. Then each remaining
        // folder's Frame.plist is read. Because the test is a case-insensitive substring match,
        // listing Org, A and Organic keeps only frames/A.
        val framePlistArray: MutableList<FrameData> =
            framePlistFileNames
                .map{ framePlistName: String -> "frames/$framePlistName" }
                .filterNot { it.lowercase().contains("frames/org") }
                .map{ framePlistPath: String -> labelEditUseCase.readFramePlist(context, "$framePlistPath/Frame.plist") } as MutableList<FrameData>
        // Sorting runs before the default is inserted, so the default frame always sits at index
        // 0, and the others follow PriorityComparator order behind it.
        framePlistArray.sortWith(PriorityComparator)
        framePlistArray.add(0, defaultFrameData)

        // The wrapper receives a read-only copy of the sorted list.
        frameDataArray = Published<List<FrameData>>(wrappedValue = framePlistArray.toList(), storeKey = null)

        // プリセットデータの読み込み
        val presetPlistArray: MutableList<LabelPartsAdapter.PresetData> = arrayListOf()
        // The preset file name comes from PlistName.Preset.rawValue and is opened from the app
        // assets.
        val presetPlistName = PlistName.Preset.rawValue
        val presetPlist: List<HashMap<String, Any>?>? =
            try {
                val stream = context.resources.assets.open(presetPlistName)
                // The safe cast checks only that the root is a List, because generic type
                // arguments are erased at runtime.
                val plist = PlistParser.parse(stream, true) as? List<HashMap<String, Any>?>
                // A root that is not a List is logged and turned into an IOException. It therefore
                // takes the same catch path as a missing file, which yields null and leaves every
                // preset table empty.
                if (plist == null) {
                    AppLogger.logMessage("IOException")
                    throw IOException()
                }
                stream.close()
                plist
            } catch (e: IOException) {
                AppLogger.logException(e)
                null
            }
        presetPlist?.forEach { presetMap: HashMap<String, Any>? ->
            if (presetMap != null) {
                // A missing or wrongly typed key falls back to an empty string, or 0 for ItemNum.
                // Such an entry still produces a PresetData, with no item names.
                val subPath = presetMap["SubPath"] as? String ?: ""
                val category = presetMap["Category"] as? String ?: ""
                val prefix = presetMap["Prefix"] as? String ?: ""
                val itemNum = presetMap["ItemNum"] as? Float ?: 0F
                val itemNames: MutableList<String> = arrayListOf()
                // Item names are the prefix, an underscore and the index zero-padded to three
                // digits. With prefix P and ItemNum 3.0 this gives P_000, P_001 and P_002. ItemNum
                // 2.9 truncates to 2 names, and a non-Float ItemNum gives none.
                for (index in 0 until itemNum.toInt()) {
                    itemNames.add(String.format(Locale.ROOT, "${prefix}_%03d", index))
                }
                presetPlistArray.add(LabelPartsAdapter.PresetData(subPath, category, itemNames))
            }
        }
        presetDataArray = presetPlistArray.toList()
        // symbolPresetArray keeps the presets whose category, up to the first dot, is exactly
        // Mark. Mark.Arrow and Mark qualify; Marker and Sign.Mark do not.
        symbolPresetArray =
            presetDataArray.filter { presetData: LabelPartsAdapter.PresetData ->
                presetData.category.split(".")[0] == "Mark"
            }

        // バーコードデータの読み込み
        val barcodePlistArray: MutableList<BarcodeData> = arrayListOf()
        val barcodePlistName = PlistName.BarcodeList.rawValue
        val barcodePlist: HashMap<String, HashMap<String, Any>?>? =
            try {
                val stream = context.resources.assets.open(barcodePlistName)
                // The barcode root must be a map keyed by entry name. Any other root hits the
                // elvis throw, is logged in the catch and leaves barcodeDataArray empty.
                val plist = PlistParser.parse(stream, true) as? HashMap<String, HashMap<String, Any>?>
                    ?: throw IOException()
                stream.close()
                plist
            } catch (e: IOException) {
                AppLogger.logException(e)
                null
            }
        // Entries are visited in HashMap iteration order, which does not follow the order in the
        // file. The order of barcodeDataArray is therefore not tied to the plist.
        barcodePlist?.forEach { entry ->
            val barcodeMap: HashMap<String, Any>? = entry.value
            if (barcodeMap != null) {
                val barcodeName = barcodeMap["BarcodeName"] as? String ?: ""
                // Numeric fields arrive as Float and are truncated to Int, so 12.0 becomes 12. A
                // missing or non-Float value becomes 0, and a missing boolean becomes false.
                val digitsNumber = (barcodeMap["DigitsNumber"] as? Float)?.toInt() ?: 0
                val minNumber = (barcodeMap["MINNumber"] as? Float)?.toInt() ?: 0
                val maxNumber = (barcodeMap["MAXNumber"] as? Float)?.toInt() ?: 0
                val maxNumberCheckedDigit = (barcodeMap["MAXNumberCheckedDigit"] as? Float)?.toInt() ?: 0
                val characterType = barcodeMap["CharacterType"] as? String ?: ""
                val needCheckDigit = barcodeMap["NeedCheckDigit"] as? Boolean ?: false
                val needShowCheckDigitSetting = barcodeMap["NeedShowCheckDigitSetting"] as? Boolean ?: false
                // BarcodeName must equal the rawValue of some Barcode1dType. If none matches,
                // first throws NoSuchElementException. Likewise, CharaType.valueOf throws
                // IllegalArgumentException when CharacterType names no constant. Neither exception
                // is an IOException, so neither is caught by the handlers here.
                val barcodeType = Barcode1dLabelParts.Barcode1dType.values().first { type ->
                    barcodeName == type.rawValue
                }
                barcodePlistArray.add(
                    BarcodeData(
                        barcodeType,
                        digitsNumber,
                        minNumber,
                        maxNumber,
                        maxNumberCheckedDigit,
                        BarcodeData.CharaType.valueOf(characterType),
                        needCheckDigit,
                        needShowCheckDigitSetting))
            }
        }
        // The adapter data lists are kept as read-only copies of the lists built here.
        barcodeDataArray = barcodePlistArray.toList()

        // 日時フォーマットデータの読み込み
        val dateFormatPlistArray: MutableList<LabelPartsAdapter.DateFormatData> = arrayListOf()
        val dateFormatPlistName = PlistName.DateFormat.rawValue
        val dateFormatPlist: List<HashMap<String, Any>?>? =
            try {
                // The date format file is opened and validated exactly like the preset file: a
                // non-List root is logged, rethrown as IOException and turned into null.
                val stream = context.resources.assets.open(dateFormatPlistName)
                val plist = PlistParser.parse(stream, true) as? List<HashMap<String, Any>?>
                if (plist == null) {
                    AppLogger.logMessage("IOException")
                    throw IOException()
                }
                stream.close()
                plist
            } catch (e: IOException) {
                AppLogger.logException(e)
                null
            }
        dateFormatPlist?.forEach { dateFormatMap: HashMap<String, Any>? ->
            if (dateFormatMap != null) {
                // Each entry pairs a sample text with its format pattern, both defaulting to
                // empty. Because the root is a List, the entries keep their file order.
                val sample = dateFormatMap["Sample"] as? String ?: ""
                val format = dateFormatMap["Format"] as? String ?: ""
                dateFormatPlistArray.add(LabelPartsAdapter.DateFormatData(sample, format))
            }
        }
        dateFormatDataArray = dateFormatPlistArray.toList()

        // Undo and redo both start disabled and have no store key, unlike most flags here.
        canUndo = Published<Boolean>(wrappedValue = false, storeKey = null)
        canRedo = Published<Boolean>(wrappedValue = false, storeKey = null)
    }

    /// テキスト編集中の選択タブの管理用
    var tabIndex: Int = 0

    /**
     * The anchor grabbed by the current gesture; null when no gesture is running.
     */
    var gestureAnchor: Anchor? = null

    var trimmedImage: Bitmap? = null

    /**
     * When null, getAddPartsPositionX and getAddPartsPositionY fall back to the label margins.
     */
    private var addPartsPosition: PointF? = null

    /**
     * Optional callback; stays null unless set.
     */
    var barcodeErrorActionForCustomUtiCanceled: (()-> Unit)? = null

    var tapTargetId: UUID? = null

    /// 戻る操作で開いている画面やフラグを一つずつ閉じる。処理した場合は true
    fun backHandler(): Boolean {
        // While a drag, resize or slider change is running, the back press is used up and nothing
        // closes.
        if (isPartsSizeChanging.value
            || isPartsDragging.value
            || isSliderChanging.value) {
            return true
        }
        // Disposing check
        if (this.isDisposeLabel.value) {
            sendCustomUtiState(State.DiscardCancel, this.javaClass.simpleName)
            return true
        } else {
            // Only the first true state in this chain closes, so each back press closes one layer;
            // the order sets priority, with the font menu first and the dismiss flag last.
            if (isActiveFontSelectMenu.value) {
                isActiveFontSelectMenu.value = false
            } else if (isActiveDatePicker.value) {
                isActiveDatePicker.value = false
                // Relies on datePickerDialog being set whenever isActiveDatePicker is true; the !!
                // throws if it is null.
                datePickerDialog.value!!.dismiss()
            } else if (isTextConfirm.value) {
                isTextConfirm.value = false
            } else if (isPDFSelect.value) {
                isPDFSelect.value = false
            } else if (isImportSelect.value) {
                isImportSelect.value = false
            } else if (isImportTypeSelect.value) {
                isImportTypeSelect.value = false
            } else if (importData.value.hasData.value) {
                importData.value = ImportData()
            } else if (isOpenImportMenu.value) {
                isOpenImportMenu.value = false
            } else if (isImageSelect.value) {
                isImageSelect.value = false
            } else if (isBarcode1dTypeSelect.value) {
                isBarcode1dTypeSelect.value = false
            } else if (isBarcode2dTypeSelect.value) {
                isBarcode2dTypeSelect.value = false
            } else if (isImportTypeSelect.value) {
                isImportTypeSelect.value = false
            } else if (isMultiFocusMode.value) {
                isMultiFocusMode.value = false
            } else if (pickedImage.value != null) {
                galdeRioRect.value = Rect.zero
                pickedImage.value = null
            } else if (isInputText.value) {
                isInputText.value = false
            } else if (isCameraLightOn.value) {
                isCameraLightOn.value = false
            } else if (this.applicationError.value != PrintError.NoError) {
                if (applicationError.value == PrintError.BarcodeInputError) {
                    this.barcodeErrorOkAction()
                }
                applicationError.value = PrintError.NoError
            } else if (isLabelSave.value) {
                isLabelSave.value = false
            } else if (isLabelSaved.value) {
                isLabelSaved.value = false
            } else if (isShowPicker.value) {
                isShowPicker.value = false
            } else if (isLabelSetting.value) {
                // Label settings close through their cancel action rather than by clearing a flag.
                labelSettingCancelAction()
            } else if (isDismiss.value) {
                isDismiss.value = false
            } else {
                // Returning false tells the caller nothing was open, so the default back behaviour
                // applies.
                return false
            }
        }
        return true
    }

    /**
     * Looks at the first focused part only; when nothing is focused, or the part is not an
     * ImportLabelParts, the text field reopens, otherwise the import part is committed through
     * changeProperty.
     */
    fun barcodeErrorOkAction() {
        val parts = this.focusParts?.get(0)
        if (parts !is ImportLabelParts) {
            this.isActiveTextField.value = true
        } else {
            this.changeProperty()
        }
    }

    /** (changeProperty with the change given as block, as the menu actions pass it. */
    fun changeProperty(block: () -> Unit) = changeProperty(action = block)

    /**
     * Emptiness is captured before action runs, so a change counts as an edit if parts existed
     * before or after it. For example, deleting the last part leaves the list empty, but since it
     * was non-empty before, the label still shrinks. The order is fixed: run action, correct every
     * part's position, update the add position, then add history, so the history entry holds the
     * corrected state. isLoad = true skips only setLabelEditing.
     */
    fun changeProperty(isLoad: Boolean = false, action: () -> Unit = {}) {
        val labelPartsArrayIsEmpty = labelPartsArray.value.isEmpty()
        action()
        labelPartsArray.value.forEach { it.correctionPos() }
        updateNextAddPosition()

        addHistory()

        if (!labelPartsArrayIsEmpty || labelPartsArray.value.isNotEmpty()) {
            isShrinkLabelLength.value = true
            if (!isLoad) setLabelEditing(true)
        }
    }

    /**
     * Returns true as soon as any listed state is active: an error, save or discard prompt,
     * dismiss, label settings, image or PDF selection, a screen other than LabelEdit, or a slider
     * drag.
     */
    override fun checkCanShowPopup(): Boolean {
        return this.applicationError.value != PrintError.NoError ||
                this.isLabelSave.value ||
                this.isDisposeLabel.value ||
                this.isDismiss.value ||
                this.isLabelSetting.value ||
                this.isImageSelect.value ||
                this.isPDFSelect.value ||
                this.navigationLink.value != NavigationLinks.LabelEdit ||
                this.isSliderChanging.value
    }

    /**
     * Clears the text field and the barcode and import menus, then removes focus from all parts.
     */
    override fun closeKeyboardAndEtc() {
        isActiveTextField.value = false
        isBarcode1dTypeSelect.value = false
        isBarcode2dTypeSelect.value = false
        isOpenImportMenu.value = false
        allRemoveFocus()
    }

    /**
     * Copies the selection in selection order. Each copy is unlocked and moved one unit right and
     * down, so a part at (10, 5) gives a copy at (11, 6). Existing parts lose focus before the
     * copies are appended, the copies become the new focus order, and the label length is
     * stretched to fit them.
     */
    fun copyFocusParts() {
        if (focusedOrderLabelPartsArray.value.isEmpty()) {
            return
        }

        val copyLabelPartsArray = arrayListOf<LabelParts>()
        focusedOrderLabelPartsArray.value = focusedOrderLabelPartsArray.value.map {
            it.duplicate(this).apply {
                isLocked.value = false
                x.value = it.x.value + 1
                y.value = it.y.value + 1
                copyLabelPartsArray.add(this)
            }
        }
        removeEmptyLabelParts(false)
        labelPartsArray.value.forEach { it.isFocus.value = false }
        labelPartsArray.value += copyLabelPartsArray
        focusedOrderLabelPartsArray.value = copyLabelPartsArray
        stretchLabelLength()
        isFocusParts.value = true
        isLockedParts.value = false
    }

    /**
     * The origin lies twice the window-to-root offset back from the root point: root x 100 and
     * window x 110 give 100 − 2·10 = 80. Width and height are multiplied by scaleValue, and the
     * Rect is rotated by the negative of rotation.
     */
    fun createObjectGlobalRect(size: IntSize, offsetWindow: Offset, offsetRoot: Offset, rotation: Float = 0f): Rect {
        // ウィンドウ座標とルート座標の差から原点を求める
        val origin = Offset(
            offsetRoot.x - (offsetWindow.x - offsetRoot.x) * 2,
            offsetRoot.y - (offsetWindow.y - offsetRoot.y) * 2
        )

        return Rect(
            left = origin.x,
            top = origin.y,
            right = origin.x + size.width * this.scaleValue.value,
            bottom = origin.y + size.height * this.scaleValue.value
        ).rotateRect(-rotation)
    }

    /**
     * Same rotation as the global Rect, but unscaled and anchored at (0, 0).
     */
    fun createObjectLocalRect(size: androidx.compose.ui.geometry.Size, rotation: Float = 0f): Rect {
        return Rect(
            left = 0f,
            top = 0f,
            right = size.width,
            bottom = size.height
        ).rotateRect(-rotation)
    }

    /** (createObjectLocalRect for a width and height packed into an Offset, as the canvas passes them. */
    fun createObjectLocalRect(size: Offset, rotation: Float = 0f): Rect =
        createObjectLocalRect(androidx.compose.ui.geometry.Size(size.x, size.y), rotation)

    /**
     * Only forwards the state to the shared ApplicationData instance.
     */
    override fun customUtiNotice(state: State) {
        ApplicationData.customUtiNoticeRefreshed(state)
    }

    /**
     * Only forwards to the shared ApplicationData instance.
     */
    override fun dismissAlert() {
        ApplicationData.dismissAlertRefreshed()
    }

    /** (The add position in the property form the parts factories read. */
    val addPartsPositionX: Float @JvmName("addPartsPositionX") get() = getAddPartsPositionX()
    val addPartsPositionY: Float @JvmName("addPartsPositionY") get() = getAddPartsPositionY()

    /**
     * Falls back to the horizontal margin in mm when no add position is stored.
     */
    fun getAddPartsPositionX(): Float {
        return this.addPartsPosition?.x ?: this.horizontalMarginValueMM.value.toFloat()
    }

    /**
     * Falls back to the top margin, converted from pixels to mm with the current dpi.
     */
    fun getAddPartsPositionY(): Float {
        return this.addPartsPosition?.y ?: UnitUtil.pixelToMM(this.labelTopMargin.value.toFloat(), dpi.value).toFloat()
    }

    /**
     * Returns null rather than an empty list when nothing is focused, so callers chain with ?.
     */
    val focusParts: List<LabelParts>? get() {
        val partsArray =
            labelPartsArray.value.filter { it.isFocus.value }
        return if (partsArray.isEmpty()) {
            null
        } else {
            partsArray
        }
    }

    /**
     * Ends once the number of preview images equals pages; otherwise it runs again one second
     * later on the main looper. For example, with pages = 3 and one image ready it keeps retrying,
     * and it keeps going for as long as the counts differ.
     */
    fun getPreviewImage() {
        if (pages.value == previewImages.value.count()) return

        // 全ページのプレビューが揃うまで再確認する
        Handler(Looper.getMainLooper()).postDelayed({ getPreviewImage() }, 1_000)
    }

    /** 一括回転処理
     * 選択中のパーツを一括して回転処理する。
     */
    fun rotateFocusParts() {
        val focusParts = labelPartsArray.value.filter { it.isFocus.value }
        // One locked part among the focused ones cancels the whole batch, so no part is rotated
        // alone.
        if (focusParts.isEmpty() || focusParts.any { it.isLocked.value })
            return

        // 基準パーツ（0°、90°、180°、270°）を決定する
        focusParts.forEach { labelParts ->
            labelParts.rotation.value = (labelParts.rotation.value.toInt() % 360).toFloat()
            // The angle is first cut to whole degrees modulo 360 and then snapped down to a
            // quarter-turn base; for example 450 becomes 90 and then 0, 200 becomes 180, and -30
            // becomes 270.
            labelParts.rotation.value = when {
                labelParts.rotation.value <= 0f -> 270f
                labelParts.rotation.value in 0f..90f -> 0f
                labelParts.rotation.value in 90f..180f -> 90f
                labelParts.rotation.value in 180f..270f -> 180f
                labelParts.rotation.value in 270f..360f -> 270f
                else -> labelParts.rotation.value
            }
            // 0〜360°の範囲に補正
            labelParts.rotation.value += when {
                labelParts.rotation.value < 0f -> 360f
                labelParts.rotation.value > 360f -> -360f
                else -> 0f
            }
        }
        // 一括回転角も同様に補正
        multiRotation.value = (multiRotation.value.toInt() % 360).toFloat()
        // Same truncation and snapping as for each part, e.g. 135 becomes 90.
        multiRotation.value = when {
            multiRotation.value <= 0f -> 270f
            multiRotation.value in 0f..90f -> 0f
            multiRotation.value in 90f..180f -> 90f
            multiRotation.value in 180f..270f -> 180f
            multiRotation.value in 270f..360f -> 270f
            else -> multiRotation.value
        }
        multiRotation.value += when {
            multiRotation.value < 0f -> 360f
            multiRotation.value > 360f -> -360f
            else -> 0f
        }
        // Runs once, after every focused part and the shared angle have been snapped.
        stretchLabelLength()
    }

    fun setNowPageIndex(index:Int, undo: Boolean){
        // Setting the same index does nothing, so the page refresh runs only on a real change.
        if(nowPageIndex.value != index) {
            nowPageIndex.value = index
            changeLabelPartsPage()
            // On undo, the page refresh runs twice at once and a third time 200 ms later on the
            // main looper.
            if(undo) {
                changeLabelPartsPage()
                Handler(Looper.getMainLooper()).postDelayed({
                    changeLabelPartsPage()
                }, 200)
            }
        }
    }

    /** 画面幅に合わせてズーム倍率を設定する */
    fun setZoomScale() {
        if (isScaleFit.value) {
            // The smaller of the two ratios wins; e.g. a 400 dp screen with length 100 and width
            // 20 gives min(3.6, 10) = 3.6, which is then clamped to 0.1..6.
            val scale = minOf(
                ScreenUtil.getScreenWidthDp(context) * 0.9f / labelLength.value,
                ScreenUtil.getScreenWidthDp(context) * 0.5f / labelWidth.value
            )
            zoomScale.value = maxOf(minOf(scale, 6f), 0.1f)
        } else {
            zoomScale.value = 1f
        }
        // Set in both branches, whether or not fit-to-screen is on.
        isSetting.value = true
    }

    /** 余白タップ時の処理 */
    fun tapMargin() {
        AppLogger.log("tapMargin")
        // Checked in order, each with an early return: an active text field, then an active date
        // picker; only when neither is active are empty parts removed and editing ended.
        if (isActiveTextField.value) {
            isActiveTextField.value = false
            // The property change is skipped while an input error is showing.
            if (applicationError.value != PrintError.BarcodeInputError) {
                changeProperty()
            }
            return
        }
        if (isActiveDatePicker.value) {
            isActiveDatePicker.value = false
            datePickerDialog.value.dismiss()
            changeProperty()
            return
        }
        removeEmptyLabelParts(true)
        labelPartsArray.value.forEach { it.endEdit(true) }
    }

    /** 画像の正規化（496px以内にリサイズ） */
    fun trimImage(image: Bitmap): Bitmap {
        // A 992x496 image is scaled so its long side fits 496; if scaling returns null, the
        // original image is kept.
        if (image.width > 496 || image.height > 496) {
            image.scaleToFitLongSide(Size(496F, 496F))?.let {
                return it
            }
        }
        return image
    }

    /** 表示領域に合わせた画像のリサイズ */
    fun trimViewAreaImage(image: Bitmap): Bitmap {
        // 表示領域に収まるサイズをmmで求め、印刷解像度のピクセルに変換する
        var width = image.width.toFloat()
        var height = image.height.toFloat()
        // Width over height; a 2000x1000 image gives 2, so the minimum height is max(0.9, 1.8) =
        // 1.8 mm.
        val format = width / height

        // 最大サイズ
        val viewHeight = UnitUtil.MMToPixel(minOf(1000f / format, 100f).toDouble(), dpi.value).toFloat()
        val viewWidth = UnitUtil.MMToPixel(minOf(viewHeight * format, 1000f).toDouble(), dpi.value).toFloat()
        // 最小サイズ
        val minHeight = UnitUtil.MMToPixel(maxOf(1.8f / format, 1.8f).toDouble(), dpi.value).toFloat()
        val minWidth = UnitUtil.MMToPixel(maxOf(minHeight * format, 1.8f).toDouble(), dpi.value).toFloat()

        val maxWidth = UnitUtil.pixelToMM(maxOf(minOf(editableLocalRect.value.height * format, viewWidth), minWidth).toDouble(), dpi.value)
        // The bounds are limited by the editable area's height and held between the computed
        // minimum and maximum, then converted back to mm.
        val maxHeight = UnitUtil.pixelToMM(maxOf(minOf(editableLocalRect.value.height, viewHeight), minHeight).toDouble(), dpi.value)

        val resolution = printResolution.value.toDouble()
        width = UnitUtil.MMToPixel(maxWidth, resolution).toFloat()
        height = UnitUtil.MMToPixel(maxHeight, resolution).toFloat()

        // Falls back to the unscaled image when scaling returns null.
        return image.scaleToFitLongSide(Size(width, height)) ?: image
    }

    // =-=-=-================== Private Method ===================
    /** undoのために */
    private fun addHistory() {
        // The list is copied so later changes to labelPartsArray do not alter the stored history
        // entry, while the focus order list is stored as it is.
        ApplicationData.undoRedo.undoable.labelPartsArray =
            labelPartsArray.value.toMutableList() // copy
        ApplicationData.undoRedo.undoable.focusedLabelPartsArray =
            focusedOrderLabelPartsArray.value // read-only
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", 0)
        sharedPreferences.edit()
        // Left null when the DateFormat key is absent; otherwise the stored string is used, with
        // an empty string as the fallback.
        ApplicationData.undoRedo.undoable.dateFormat =
            if (sharedPreferences.contains("DateFormat")) {
                sharedPreferences.getString("DateFormat", "")
            } else {
                null
            }
        ApplicationData.undoRedo.undoable.isMultiFocusMode = isMultiFocusMode.value
        ApplicationData.undoRedo.undoable.multiRotation = multiRotation.value
        ApplicationData.undoRedo.undoable.nowPageIndex = nowPageIndex.value
        ApplicationData.undoRedo.undoable.columnData = columnData.value
        // Must run after every undoable field above is set, because it records the snapshot built
        // from them.
        ApplicationData.undoRedo.addHistory()
        canUndo.value = ApplicationData.undoRedo.canUndo()
        canRedo.value = ApplicationData.undoRedo.canRedo()
    }

    /** 読み込んだラベルを反映し、ラベル編集画面に戻す */
    private fun completionUrlLocal(tapeLabel: TapeLabel?) {
        // A null label does nothing, so no state is reset.
        tapeLabel?.let {
            AppLogger.instance.log("${labelPartsArray.value.isEmpty()} ${it.labelName}")
            // Only the Scan and PartsPreview screens are sent back to LabelEdit; any other screen
            // is left as it is.
            CoroutineScope(Dispatchers.Main).launch {
                if (navigationLink.value == NavigationLinks.Scan
                    || navigationLink.value == NavigationLinks.PartsPreview
                ) {
                    navigationLink.value = NavigationLinks.LabelEdit
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                // Assigned on the main thread, where a label setting still running for the old
                // label (a preview left for this file) reads and writes the current label.
                ApplicationData.tapeLabel = tapeLabel
                horizontalMarginValueMM.value = ApplicationData.tapeLabel.labelEntity.tapeMargin
                labelPartsArray.value = mutableListOf()
                isShrinkLabelLength.value = false

                // Resets happen first, then loadLabelData rebuilds the parts; isCustomUti true
                // makes loadObject call labelSetting even when the label has no objects.
                disposeData()
                loadLabelData(isCustomUti = true)
                isFocusParts.value = false
                isDisposeLabel.value = false
                ApplicationData.isPrinterChecked = false
                isLoading.value = false

                isLabelLoaded.value = true
            }
        }
    }

    /** 開始通知を受けたとき、接続状態に応じてラベルの破棄または破棄完了の通知を行う */
    private fun customUtiNoticeLocal(state: State) {
        // Only State.Start is handled: when connected, isDisposeLabel asks the screen to handle
        // discarding; otherwise the printer is marked checked and DiscardOk is sent at once, with
        // this class's simple name as the sender.
        if (state == State.Start) {
            if (ApplicationData.isConnected) {
                CoroutineScope(Dispatchers.Main).launch {
                    isDisposeLabel.value = true
                }
            } else {
                ApplicationData.isPrinterChecked = true
                sendCustomUtiState(State.DiscardOk, this.javaClass.simpleName)
            }
        }
    }

    /** アラートを消す.今開いたものすべて閉じる */
    private fun dismissAlertLocal() {
        val applicationError = applicationError.value
        // Saves the barcode scan error's action before super.dismissAlert runs, so the action is
        // still kept once the alert is gone.
        if (applicationError is PrintError.BarcodeScanError) {
            barcodeErrorActionForCustomUtiCanceled = applicationError.action
        }
        super.dismissAlert()
        isActiveFontSelectMenu.value = false
        isActiveDatePicker.value = false
        isActiveTextField.value = false
        isInputLabelName.value = false
        isImportStartRowInput.value = false
        isImportMaxRowInput.value = false
        isTextConfirm.value = false
        isPDFSelect.value = false
        isImportSelect.value = false
        isOpenImportMenu.value = false
        isImageSelect.value = false
        isBarcode1dTypeSelect.value = false
        isBarcode2dTypeSelect.value = false
        isImportTypeSelect.value = false
        isMultiFocusMode.value = false
        isFocusParts.value = false
        isLockedParts.value = false
        isShowGuideLine.value = false
        isSliderChanging.value = false
        isDisposeLabel.value = false
        isInputText.value = false
        isCameraLightOn.value = false
        isLabelSave.value = false
        isLabelSaved.value = false
        isDismiss.value = false

        // Also closes the shared date picker dialog created with the view model and clears the
        // time picker flag.
        datePickerDialog.value.dismiss()
        isActiveTimePicker.value = false

    }

    private fun disposeData() {
        pages.value = 1
        nowPageIndex.value = 0
        pickedImage.value = null
        columnData.value = null
        importData.value = ImportData()
        barcodeErrorActionForCustomUtiCanceled = null
        labelName.value = ""
        setLabelEditing(false)
        ApplicationData.undoRedo.resetUndoRedo()
    }

    /** 現在の言語に合うフレームのうち、期限が過ぎていないものを返す */
    private fun getSpecialFrames(): List<FrameData>? {
        // Returns null for a list of exactly one frame. Otherwise it returns the frames whose
        // language matches and whose limit date is now or later; a frame without a date has a null
        // limitDate and is left out.
        if (frameDataArray.value.size == 1) {
            return null
        }
        val language = LanguageSettings(context).language().rawValue
        val specialFrames = mutableListOf<FrameData>()
        frameDataArray.value
            .filter { it.attribute?.language == language }
            .map { frame ->
                val date = frame.attribute?.limitDateTime
                val limitDate = if (date != null) getLimitDate(date) else null
                if (limitDate != null && limitDate >= LocalDateTime.now()) {
                    specialFrames.add(frame)
                }
            }
        return specialFrames
    }

    private fun loadLabelData(isResume: Boolean = false, isCustomUti: Boolean = false) {
        // The stored rows are cast to a mutable list and wrapped with the lead header; if the
        // entity has no column data, the current value is kept.
        val columnData = ApplicationData.tapeLabel.labelEntity.columnData
        if (columnData != null) {
            this.columnData.value = ImportColumnData(
                columnData.rows as MutableList<List<String>>,
                columnData.leadHeader
            )
        }
        ApplicationData.isLabelDataChanged = false
        // getBarcodeInputMaxValue supplies the limits for each barcode check. InvalidLabelData is
        // set only when no other error is showing, so an earlier error is not replaced.
        if (!ApplicationData.tapeLabel.labelEntity.checkValidation { type, isCheckDigit, value, shape ->
                getBarcodeInputMaxValue(type, isCheckDigit, value, shape)
            } && applicationError.value == PrintError.NoError
        ) {
            applicationError.value = PrintError.DataLoadError
        }
        // A resume loads the objects directly, while a fresh load runs loadObject inside
        // changeProperty(true).
        if (isResume) {
            loadObject(true, isCustomUti)
        } else {
            changeProperty(true) {
                loadObject(isCustomUti = isCustomUti)
            }
        }
    }

    private fun loadObject(isResume: Boolean = false, isCustomUti: Boolean = false) {
        val allObject = ApplicationData.tapeLabel.labelEntity.allObject
        if (allObject.isNotEmpty()) {
            val list = mutableListOf<LabelParts>()
            for (drawable in allObject) {
                val parts = labelPartsFactory.create(drawable, this)
                // Barcode parts get their image generated as soon as they are created.
                if (parts is BarcodeLabelParts) {
                    parts.setBarcodeImage()
                }
                // On resume, an ellipse flagged isCircle has its part's shape restored to Circle.
                if (isResume) {
                    val shapeParts = parts as? ShapeLabelParts
                    if (shapeParts != null) {
                        val ellipse = drawable.ellipse
                        if (ellipse != null && ellipse.isCircle) {
                            shapeParts.shape.value = ShapeLabelParts.ShapeType.Circle
                        }
                    }
                }
                list.add(parts)
            }
            labelPartsArray.value = list.toList()
            stretchLabelLength()
            // After a fresh load, the entity's objects are removed once they have been turned into
            // parts, so labelPartsArray holds the label's content; the editing flag is then reset,
            // labelSetting is applied and the page text is refreshed.
            if (!isResume) {
                ApplicationData.tapeLabel.labelEntity.objectRemoveAll()
                setLabelEditing(false)
                labelSetting()
                pagesText.value = pages.value.toString()
            }
        } else if (isCustomUti) {
            labelSetting()
        }
        // Runs on every path, including a label with no objects.
        setDefaultFont()
    }

    /**
     * Asks the driver for the manual printable area for the current tape width and kind, and
     * returns it as a UInt.
     */
    private fun printableArea(): UInt {
        val tapeWidth = ApplicationData.tapeLabel.labelEntity.tapeWidth
        val tapeKind = ApplicationData.tapeLabel.labelEntity.tapeKind
        return labelEditUseCase.printerRepository.manualPrintableArea(context, tapeWidth, tapeKind).toUInt()
    }

    /**
     * Duplicates every part of the current undoable snapshot so the editor works on its own
     * copies. The page count stays 1 unless a numbering, import or PDF part is present. Later
     * parts overwrite earlier ones, so with a 5-page numbering part followed by a 3-image PDF
     * part, the result is 3 pages.
     */
    private fun remakeLabelPartsArray() {
        val sourceLabelPartsArray: List<LabelParts>
        var sourceFocusedLabelPartsArray: List<LabelParts>
        val copyLabelPartsArray = mutableListOf<LabelParts>()
        val barcodeLabelPartsArray = mutableListOf<BarcodeLabelParts?>()
        var pageCount = 1

        run {
            val label = ApplicationData.undoRedo
            sourceFocusedLabelPartsArray = label.undoable.focusedLabelPartsArray
            sourceLabelPartsArray = label.undoable.labelPartsArray
        }

        // barcodeLabelPartsArray gets exactly one slot per part, null for non-barcode parts, so it
        // stays index-aligned with copyLabelPartsArray.
        sourceLabelPartsArray.forEach { sourceLp ->

            val labelParts = sourceLp.duplicate(this)
            copyLabelPartsArray.add(labelParts)

            // 対応するfocusedParts
            sourceFocusedLabelPartsArray =
                sourceFocusedLabelPartsArray.map { if (it == sourceLp) labelParts else it }

            if (labelParts is NumberingLabelParts) {
                pageCount = labelParts.pages.value
            }
            if (labelParts is ImportLabelParts) {
                // A header row is not a page, so 11 rows with isHeader gives 10 pages.
                pageCount = columnData.value.let { columnData ->
                    val cnt = columnData!!.rows.count()
                    if (columnData.isHeader) cnt - 1 else cnt
                }
            }
            if (labelParts is PDFLabelParts) {
                pageCount = labelParts.images.value.count()
            }
            if (labelParts is BarcodeLabelParts) {
                // The barcode image is regenerated on the copy rather than reused from the
                // snapshot part.
                labelParts.setBarcodeImage()
                barcodeLabelPartsArray.add(labelParts)
            } else {
                barcodeLabelPartsArray.add(null)
            }
        }

        labelPartsArray.value = copyLabelPartsArray
        focusedOrderLabelPartsArray.value = sourceFocusedLabelPartsArray
        pages.value = pageCount
        pagesText.value = pages.value.toString()

        // This runs after the new parts are published, so the length is fitted to the copies.
        stretchLabelLength()
    }

    /**
     * Resets each text part whose font is not installed to "Default", and calls setFont("Default")
     * once per such part.
     */
    private fun setDefaultFont() {
        labelPartsArray.value.forEach {parts ->
            if (parts is TextLabelParts) {
                if (!ApplicationData.fontNames.contains(parts.fontName.value)) {
                    parts.fontName.value = "Default"
                    this.setFont("Default")
                }
            }
        }
    }

    /**
     * Cable tape takes its margins from the first supported cable entry whose kind matches and
     * whose width matches when compared as whole millimetres. Every other case splits tapeMarginMM
     * evenly, so a margin converting to 40 px gives 20 px top and 20 px bottom. Negative values
     * are clamped to 0.
     */
    private fun setLabelVerticalMargin() {
        var isUsedDefaultMargin = true
        if (printTapeKind.value == TapeKind.cable) {
            supportedCableTapeData().filter { value ->
                value.kind == printTapeKind.value && value.tapeWidthMM.toInt() == printTapeWidth.value.toInt()
            }.let { filterData ->
                if (filterData.isNotEmpty()) {
                    labelTopMargin.value = max(DimensionConverter.toPx(filterData[0].topMarginMM, context).toFloat(), 0f)
                    labelBottomMargin.value = max(DimensionConverter.toPx(filterData[0].bottomMarginMM, context).toFloat(), 0f)
                    isUsedDefaultMargin = false
                }
            }
        }
        if (isUsedDefaultMargin) {
            max(DimensionConverter.toPx(tapeMarginMM(), context).toFloat(), 0f).let {
                labelTopMargin.value = it / 2
                labelBottomMargin.value = it / 2
            }
        }
    }

    /**
     * The margin is the tape width minus the printable height, both in mm. A 12 mm tape with 9 mm
     * printable gives 3 mm. A zero printable area returns 0, so the margin never becomes the whole
     * tape width.
     */
    private fun tapeMarginMM(): Double {
        val printableAreaMM = UnitUtil.pixelToMM(printableArea().toDouble(), printResolution.value.toDouble())
        AppLogger.debug("printableAreaMM=$printableAreaMM")
        if (printableAreaMM == 0.0) return printableAreaMM
        return ApplicationData.tapeLabel.labelEntity.tapeWidth - printableAreaMM
    }

    /**
     * Column data must be restored before remakeLabelPartsArray, since import parts read
     * columnData for their page count. Focus is derived only after the copies exist.
     */
    private fun undoRedoAfterAction() {
        setColumnData(ApplicationData.undoRedo.undoable.columnData, true)
        this.remakeLabelPartsArray()
        ApplicationData.undoRedo.undoable.dateFormat?.let {
            // The date format is written to preferences only when the snapshot carries one, and a
            // null leaves the stored value untouched.
            val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString("DateFormat", it)
                apply()
            }
        }
        this.multiRotation.value = ApplicationData.undoRedo.undoable.multiRotation

        // The page index is set with undo false.
        setNowPageIndex(ApplicationData.undoRedo.undoable.nowPageIndex, false)

        // set Focus
        this.undoRedoFocus()

        this.updateNextAddPosition()
        this.canUndo.value = ApplicationData.undoRedo.canUndo()
        this.canRedo.value = ApplicationData.undoRedo.canRedo()
    }

    /**
     * isFocusParts is derived from the copied parts' own focus flags, so it must run after
     * remakeLabelPartsArray.
     */
    private fun undoRedoFocus() {
        val focusedParts = this.labelPartsArray.value.filter { it.isFocus.value }
        this.isFocusParts.value = focusedParts.isNotEmpty()
        this.isMultiFocusMode.value = ApplicationData.undoRedo.undoable.isMultiFocusMode
    }

    /**
     * The symbol path uses the picked image unchanged. The other path crops, trims and thresholds
     * it first, and returns without adding a part if there is no image, the crop fails or trimming
     * yields null.
     */
    fun addImageLabelParts(isSymbol: Boolean) {

        if (isSymbol) {

            this.trimmedImage = this.pickedImage.value
            this.addLabelParts(LabelPartsType.Image(true))

        } else {

            val image = pickedImage.value ?: return

            // resize maps the trim rectangle from the on-screen preview size to the bitmap's pixel
            // size. The width and height are kept to at least 1 px, because createBitmap cannot
            // take a zero size.
            this.galdeRioRect.value.resize(
                Size(
                    image.width.toFloat(),
                    image.height.toFloat()
                ), galdeRioShowSize.value
            ).let { rect ->
                val dstBmp = Bitmap.createBitmap(
                    image,
                    rect.topLeft.x.toInt(),
                    rect.topLeft.y.toInt(),
                    rect.width.toInt().coerceAtLeast(1),
                    rect.height.toInt().coerceAtLeast(1),
                    null,
                    true
                ) ?: return

                val trimmed = trimImage(dstBmp)
                this.trimmedImage = trimmed
                // trimmedImage is already set to null before this return, so a failed trim leaves
                // no earlier image behind.
                if (trimmed == null) return

                trimViewAreaImage(trimmed).let {
                    // threshold derived from the image's ARGB_8888 pixel bytes
                    val width = it.width
                    val height = it.height
                    val argbImage = it.copy(Bitmap.Config.ARGB_8888, true)
                    // ARGB_8888 stores 4 bytes per pixel. byteCount sizes the buffer to the whole
                    // image, and 4 is passed to the calculator as the bytes per pixel.
                    val buffer = ByteBuffer.allocate(argbImage.byteCount)
                    argbImage.copyPixelsToBuffer(buffer)
                    val imageByteArray = buffer.array()
                    this.threshold = medianLuminance(imageByteArray, width, height, 4)
                    // pickedImage is replaced by the binarized image, so a later call starts from
                    // this result and not from the original.
                    this.pickedImage.value = DitherMethod.threshold.getThresholdImage(it, this.threshold)
                }
            }
            this.addLabelParts(LabelPartsType.Image(isSymbol))

        }
    }

    // A label file read while the editor is open goes to the handler its onStart registered.
    override fun completionUrl(tapeLabel: TapeLabel?) {
        tapeLabel?.let { ApplicationData.onLabelChanged?.invoke(it) }
    }

    /**
     * Returns the stored "Font" value, or null when the key is absent. If the key maps to a null
     * string, the default "" is returned.
     */
    fun font(): String? {
        val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
        with(sharedPref.edit()) {
            if (sharedPref.contains("Font")) {
                return sharedPref.getString("Font", "")
            }
            return null
        }
    }

    /**
     * For 1D types this is the digitsNumber of the last matching table entry, or 0 when no entry
     * matches. 2D types compute their limit from the entered value and the Data Matrix shape.
     */
    fun getBarcodeDigitsNumber(type: BarcodeType, value: String, model: DatamatrixShape?): Int {

        return if (type.isBarcode1d()) {
            var digit = 0
            this.barcodeDataArray.map {
                if (it.typeName.barcodeType == type) {
                    digit = it.digitsNumber
                }
            }
            digit
        } else {
            type.getBarcode2dMaxValue(value, model)
        }
    }

    fun getBarcodeInputMaxValue(type: BarcodeType, isCheckDigit: Boolean?, value: String, model: DatamatrixShape?): Int {

        return if (type.isBarcode1d()) {
            var maxValue = 0
            this.barcodeDataArray.map {
                if (it.typeName.barcodeType == type) {
                    // A null isCheckDigit counts as true, so the check-digit maximum is used
                    // unless it is explicitly false.
                    maxValue = if (isCheckDigit != false) it.maxNumberCheckDigit else it.maxNumber
                }
            }
            maxValue
        } else {
            type.getBarcode2dMaxValue(value, model)
        }
    }

    /**
     * Returns false when no table entry matches the type.
     */
    fun getCheckDigit(type: BarcodeType): Boolean {
        var possible = false
        this.barcodeDataArray.map {
            if (it.typeName.barcodeType == type) {
                possible = it.checkDigit
            }
        }
        return possible
    }

    fun getDefaultLabelName(): String {
        return DocumentManager.buildFileName(context)
    }

    /**
     * Returns the label names of saved files, in the order listSavedFiles gives them.
     */
    fun getSavedLabelNameList(): List<String> {

        val mainList: MutableList<String> = mutableListOf()
        this.labelEditUseCase.documentManager.let { labelDataStore ->
            labelDataStore.context.let {
                val filesList = DocumentManager.listSavedFiles(it, DocumentManager.SaveType.File)

                filesList.map {
                    mainList.add(it.labelName)
                }
            }
        }
        return mainList
    }

    /**
     * The localized standard category always comes first, followed by one title per special frame.
     * A frame with no ext tab name adds an empty string, and a null frame list leaves only the
     * standard entry.
     */
    fun getSpecialFramesTitle(): List<String> {

        val mainList = mutableListOf<String>()
        mainList.add(TextUtils2.getLocalizedString("frame_category_standard", context))

        var strFrame = ""
        this.getSpecialFrames()?.map {
            strFrame = it.attribute?.extTabName ?: ""
            mainList.add(strFrame)
        }

        return mainList.toList()
    }

    /**
     * This does nothing unless the label edit view is showing. Otherwise it reloads tape length,
     * width and kind, then recomputes pixel sizes, margins and dpi, and finally shifts and refits
     * the parts when the label length is automatic.
     */
    override fun labelSetting(isPrinterConnect: Boolean) {

        if (!(navigationLink.value as NavigationLinks).isLabelEditView()) {
            return
        }

        // screen size
        var translationX = horizontalMarginValueMM.value.toDouble() -
            ScreenUtil.getScreenWidth(context) / ScreenUtil.getScreenDpi(context) * 25.4f /
            ScreenUtil.getScreenWidthDp(context) * horizontalLabelMargin.value

        // get initialize print tape length
        with(context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)) {
            // A missing or unparseable "Unit" preference falls back to the locale unit, and then to
            // DefaultUnitResolver.
            val unit =
                if (!this.contains("Unit")) {
                    SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit()!!
                } else {
                    SupportedUnit.fromRawValue(
                        this.getString("Unit", "")!!
                    ) ?: SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit(
                    )!!
                }
            // For mm the tape length is rounded to a whole number. For inch it is kept as stored.
            // Any other unit leaves printTapeLength unchanged.
            when (unit) {
                SupportedUnit.mm -> {
                    printTapeLength.value = round(ApplicationData.tapeLabel.labelEntity.tapeLength)
                }

                SupportedUnit.inch -> {
                    printTapeLength.value = ApplicationData.tapeLabel.labelEntity.tapeLength
                }

                else -> {}
            }
        }

        // get initialize print tape width
        updateTapeWidthToPrinterKindOfTape(
            ApplicationData.tapeLabel.labelEntity.tapeKind,
            ApplicationData.tapeLabel.labelEntity.tapeWidth
        ).let {
            // The width adjusted by updateTapeWidthToPrinterKindOfTape is written back to both the
            // view state and the tape entity.
            this.printTapeWidth.value = it.width.toInt()
            ApplicationData.tapeLabel.labelEntity.tapeWidth = it.width

            // When there is no setting
            if (!this.isLabelLoaded.value) {
                val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
                with(sharedPref.edit()) {
                    val tapeWidthEnum = LWPrintTapeWidthEnum.fromMM(it.width)
                    val rawValue = if (tapeWidthEnum == null) {
                        0
                    } else {
                        if (tapeWidthEnum == LWPrintTapeWidthEnum.None) {
                            throw Exception("TapeWidthNone")
                        }
                        tapeWidthEnum.rawValue
                    }
                    putInt("PrinterTapeWidth", rawValue)
                    apply()
                }

                val sharedPref2 = context.getSharedPreferences("LabelEditorMobilePreference", MODE_PRIVATE)
                with(sharedPref2.edit()) {
                    putString("PrinterTapeKind", it.kind.name)
                    apply()
                }
            }

            this.printTapeKind.value = it.kind
            ApplicationData.tapeLabel.labelEntity.tapeKind = it.kind
        }

        // The label's pixel length and width are derived from the tape length and width just set
        // above.
        labelLength.value = DimensionConverter.toPx(printTapeLength.value.toDouble(), context).toFloat()
        labelWidth.value = DimensionConverter.toPx(printTapeWidth.value.toInt(), context).toFloat()
        setPrintResolution()
        setLabelVerticalMargin()
        horizontalLabelMargin.value = DimensionConverter.toPx(horizontalMarginValueMM.value.toDouble(), context).toFloat()
        // This is label pixels per inch of tape width. A 180 px label on 12 mm tape (about 0.472
        // in) gives about 381.
        this.dpi.value = labelWidth.value.toDouble() / UnitUtil.MMToIn(ApplicationData.tapeLabel.labelEntity.tapeWidth)

        // set Label Length
        if (isSettingAutoLength().value && isShrinkLabelLength.value) {
            // correction position
            labelPartsArray.value.map {
                it.x.value = it.x.value + translationX.toFloat()
                it.correctionPos()
            }
            stretchLabelLength()
        }

        // auto shrink label scale update
        if (!isPrinterConnect) {
            // Zoom is recomputed only when this call is not for a printer connection.
            setZoomScale()
        }

    }

    override fun onStart() {
        // Assigning these handlers replaces any that were set before, so results reach whichever
        // instance started most recently.
        ApplicationData.customUtiNoticeRefreshed = {
            customUtiNoticeLocal(it)
        }

        ApplicationData.onLabelChanged = {
            completionUrlLocal(it)
        }

        ApplicationData.dismissAlertRefreshed = {
            dismissAlertLocal()
        }

        // A bitmap that was read successfully resets the trim scale to 1.0, so the new image
        // starts unscaled.
        ApplicationData.onBitmapReady = {
            isLoading.value = false
            isFileReading.value = false
            galdeRioScaleValue.value = 1.0f
            pickedImage.value = it
        }

        // Despite the name, this path reports a failed read as FileReadError rather than
        // delivering an image.
        ApplicationData.onBitmapDone = {
            isLoading.value = false
            isFileReading.value = false
            applicationError.value = PrintError.FileReadError
        }

        // Page images and their paths are passed together to addPDFParts.
        ApplicationData.onPreviewLists = { previewImages, pagePathList ->
            isLoading.value = false
            isFileReading.value = false
            addPDFParts(previewImages, pagePathList)
        }

        ApplicationData.onDataChanged = {
            isLoading.value = false
            isFileReading.value = false
            applicationError.value = it
        }

        // The import result is stored before resetAddSettingData runs.
        ApplicationData.onImportData = {
            isLoading.value = false
            isFileReading.value = false
            importData.value = it
            resetAddSettingData()
        }

        // A failed import also resets the add settings, then reports LoadError.
        ApplicationData.onImportDone = {
            resetAddSettingData()
            isLoading.value = false
            isFileReading.value = false
            applicationError.value = PrintError.LoadError
        }

        // The base start runs only after every handler is in place.
        super.onStart()

        // One-shot value: it is consumed and set back to null so it affects only this start.
        if (ApplicationData.isPrinterChecked != null) {
            isLoading.value = ApplicationData.isPrinterChecked!!
            ApplicationData.isPrinterChecked = null
        }
        // labelSetting runs only when the screen is not coming back from a stop.
        if (!isOnStopped.value) {
            labelSetting()
        }
        isImportSelect.value = false
        isPDFSelect.value = false
        // Any open date picker is closed here; the date picker may be reopened further down for a
        // selected date part.
        datePickerDialog.value.dismiss()

        val appSettings = ApplicationData.labelStateHolder
        if (appSettings.inputDateTime != null) {
            inputDateTime = appSettings.inputDateTime!!
        }
        appSettings.pickedImage?.let {
            pickedImage.value = it
            appSettings.pickedImage = null
        }
        // At most one navigation happens, in priority order scan, print preview, parts preview,
        // printer setting. It happens only while the current link is LabelEdit, and these flags
        // are not cleared here.
        if (navigationLink.value == NavigationLinks.LabelEdit) {
            if (appSettings.hasScanView) {
                navigation(NavigationLinks.Scan)
            } else if (appSettings.printPreviewDone) {
                navigation(NavigationLinks.PrintPreview)
            } else if (appSettings.hasPartsPreview) {
                navigation(NavigationLinks.PartsPreview)
            } else if (appSettings.printerSettingDone) {
                navigation(NavigationLinks.PrinterSetting)
            }
        }
        tapTargetId = appSettings.tapTargetId
        // A pending save pattern is published, then the holder is always left at New.
        appSettings.savePattern?.let {
            savePattern.value = it
            appSettings.savePattern = null
        }
        appSettings.savePattern = LabelSavePattern.New
        // Loads with the stop state still set, because isOnStopped is cleared only at the end of
        // onStart.
        loadLabelData(isOnStopped.value)
        // Restore focus state; entries with a non-negative index are ordered by that index
        val focusedMap = mutableMapOf<Int, LabelParts>()
        // Entries map to parts by position, and entries beyond the part count are skipped. For
        // example, entry indices [2, -1, 0] focus parts 0 and 2 and unfocus part 1, giving the map
        // {2: p0, 0: p2}, which sorts to [p2, p0].
        appSettings.focusedOrders.forEachIndexed { index, entry ->
            if (labelPartsArray.value.count() > index) {
                labelPartsArray.value[index].isFocus.value = (entry.index >= 0)
                if (entry.index >= 0) {
                    focusedMap[entry.index] = labelPartsArray.value[index]
                }
            }
        }
        focusedOrderLabelPartsArray.value = focusedMap.toSortedMap().values.toList()

        val appSettings0 = ApplicationData.labelStateHolder
        // The entries are cleared so the same focus is not restored twice.
        appSettings0.focusedOrders = mutableListOf()

        // Each safe cast matches only its own part type, so only the block for the selected part's
        // class applies. The index is used without a bounds check.
        if (appSettings0.focusedIndex != null) {
            val index = appSettings0.focusedIndex!!
            val imageLabelPartsRow = labelPartsArray.value[index] as? ImageLabelParts
            imageLabelPartsRow?.let {
                it.isSymbol.value = appSettings0.isSymbol
                it.isConfirm.value = appSettings0.isConfirm
            }
            val frameLabelPartsRow = labelPartsArray.value[index] as? FrameLabelParts
            frameLabelPartsRow?.let {
                it.isConfirm.value = appSettings0.isConfirm
                it.defaultWidth = appSettings0.defaultWidth
                it.oldLeftWidth = appSettings0.oldLeftWidth
                it.oldRightWidth = appSettings0.oldRightWidth
            }
            val shapeLabelPartsRow = labelPartsArray.value[index] as? ShapeLabelParts
            shapeLabelPartsRow?.isConfirm?.value = appSettings0.isConfirm

            val numberingLabelPartsRow = labelPartsArray.value[index] as? NumberingLabelParts
            appSettings0.numberingEditText?.let { numberingLabelPartsRow?.editText?.value = it }

            val dateLabelPartsRow = labelPartsArray.value[index] as? DateLabelParts
            // The date dialog is reopened only if the picker was active before the stop.
            if (dateLabelPartsRow != null && isActiveDatePicker.value) {
                dateLabelPartsRow.showDialog()
            }
            val tableLabelPartsRow = labelPartsArray.value[index] as? TableLabelParts
            if (tableLabelPartsRow != null) {
                if (appSettings0.tableRow != null && appSettings0.tableColumn != null) {
                    val row = appSettings0.tableRow!!
                    val column = appSettings0.tableColumn!!
                    // The row is checked against the row count and the column against the width of
                    // the first row. If either is out of range, tableRow and tableColumn stay in the
                    // holder.
                    if (row < tableLabelPartsRow.cellLabelPartsArray.value.count() && column < tableLabelPartsRow.cellLabelPartsArray.value[0].count()) {
                        val cellLabelParts = tableLabelPartsRow.cellLabelPartsArray.value[row][column]
                        cellLabelParts.isFocus.value = true
                        tableLabelPartsRow.focusCell.value = cellLabelParts
                        tableLabelPartsRow.isFocusCell.value = true
                        // Edit mode on the cell is restored only when the text field was active.
                        if (isActiveTextField.value) {
                            cellLabelParts.isEdit.value = true
                        }
                        appSettings0.tableRow = null
                        appSettings0.tableColumn = null
                    }
                }
            }
            // Cleared whether or not a matching part type was found.
            appSettings0.focusedIndex = null
        }
        tabIndex = appSettings0.tabIndex
        // The preview images, column data, import data and add position are each taken from the
        // holder once and then nulled.
        if (appSettings0.previewImages.isNotEmpty()) {
            previewImages.value = appSettings0.previewImages!!
            appSettings0.previewImages = listOf()
        }
        if (appSettings0.columnData != null) {
            columnData.value = appSettings0.columnData!!
            appSettings0.columnData = null
        }
        if (appSettings0.importData != null) {
            importData.value = appSettings0.importData!!
            appSettings0.importData = null
        }
        appSettings0.addPartsPosition?.let {
            addPartsPosition = it
            appSettings0.addPartsPosition = null
        }
        // Runs after the parts are restored, and before the undo and redo flags are read.
        changeLabelPartsPage()
        canUndo.value = ApplicationData.undoRedo.canUndo()
        canRedo.value = ApplicationData.undoRedo.canRedo()

        // When a() on the result is false, the loading and save flags drop. isLabelSaved is set
        // only if the error recorded for this view model is NoError.
        appSettings0.saveResult?.let {
            appSettings0.saveResult = null
            if (!it.isActive) {
                isLoading.value = false
                isLabelSave.value = false
                if (appSettings0.applicationErrors[viewModelName] == PrintError.NoError) {
                    isLabelSaved.value = true
                }
            }
        }
        appSettings0.textComposition?.let {
            resetCompositionTextFieldValue(it)
            appSettings0.textComposition = null
        }

        // Deliver file-reading results that arrived while this screen was stopped
        var scanPreviewBitmap: Bitmap? = null
        if (ApplicationData.previewBitmap != null) {
            scanPreviewBitmap = ApplicationData.previewBitmap
            if (scanPreviewBitmap != null && ApplicationData.onBitmapReady != null) {
                ApplicationData.onBitmapReady?.invoke(scanPreviewBitmap)
                ApplicationData.previewBitmap = null
            }
        }
        // With no bitmap yet and a read still marked in progress, the spinner stays on.
        if ((scanPreviewBitmap == null) && isFileReading.value) {
            isLoading.value = true
        }
        // A failed read that was pending is reported once, and then the flag is reset.
        if (ApplicationData.onBitmapDone != null && ApplicationData.isPreviewing) {
            ApplicationData.onBitmapDone?.invoke()
            ApplicationData.isPreviewing = false
        }
        // The PDF lists are delivered only when both the images and the path list are present.
        var pdfPreviewImages: List<Bitmap>? = null
        var pdfPagePathList: List<String>? = null
        if (ApplicationData.bitmapList != null) {
            pdfPreviewImages = ApplicationData.bitmapList
            pdfPagePathList = ApplicationData.nameList
            if (pdfPreviewImages != null && pdfPagePathList != null && ApplicationData.onPreviewLists != null) {
                ApplicationData.onPreviewLists?.invoke(pdfPreviewImages, pdfPagePathList)
                ApplicationData.bitmapList = null
                ApplicationData.nameList = null
            }
        }
        if ((pdfPreviewImages == null) && isFileReading.value) {
            isLoading.value = true
        }
        // A pending error value is forwarded to applicationError and then cleared.
        if (ApplicationData.onDataChanged != null) {
            val errorData = ApplicationData.labelData
            if (errorData != null) {
                ApplicationData.onDataChanged?.invoke(errorData)
                ApplicationData.labelData = null
            }
        }
        // Import results follow the same deliver, clear and keep-spinner pattern as the bitmap
        // above.
        var importedData: ImportData? = null
        if (ApplicationData.importData != null) {
            importedData = ApplicationData.importData
            if (importedData != null && ApplicationData.onImportData != null) {
                ApplicationData.onImportData?.invoke(importedData)
                ApplicationData.importData = null
            }
        }
        if ((importedData == null) && isFileReading.value) {
            isLoading.value = true
        }
        // A failed import that was pending is reported once, and then the flag is reset.
        if (ApplicationData.onImportDone != null && ApplicationData.isImporting) {
            ApplicationData.onImportDone?.invoke()
            ApplicationData.isImporting = false
        }

        // Cleared last, so every step above still saw the stopped state.
        isOnStopped.value = false

        // After a label load, every text input mode is switched off.
        if (ApplicationData.isLabelLoaded) {
            isActiveTextField.value = false
            isImportStartRowInput.value = false
            isImportMaxRowInput.value = false
            isInputLabelName.value = false
        }
        if (navigationLink.value.isLabelEditView()) {
            ApplicationData.fontReceived = true
        }
    }

    override fun onStop() {
        // Set before super.onStop, so the flag is already true during the base class's stop
        // handling and the snapshot below.
        isOnStopped.value = true

        super.onStop()

        ApplicationData.labelStateHolder.hasScanView = scanView.value != null
        ApplicationData.labelStateHolder.hasPartsPreview = partsPreviewView.value != null
        ApplicationData.labelStateHolder.tapTargetId = tapTargetId
        ApplicationData.labelStateHolder.savePattern = savePattern.value
        // 現在選択しているタブ
        val focusedOrders = mutableListOf<FocusOrderEntry>()
        ApplicationData.labelStateHolder.tabIndex = tabIndex
        // Builds one FocusOrderEntry per part, in labelPartsArray order, holding that part's
        // position in the layer list. For example, parts [A, B] with layer order [B, A] give
        // entries 1 and 0. A part missing from the layer list gets -1 from indexOf.
        labelPartsArray.value.indices.forEach { i ->
            val entity = FocusOrderEntry()
            entity.index = focusedOrderLabelPartsArray.value.indexOf(labelPartsArray.value[i])
            focusedOrders.add(entity)
            // Only focused parts are recorded. If more than one is focused, each overwrites
            // focusedIndex and the shared flags, so the last one wins.
            if (labelPartsArray.value[i].isFocus.value) {
                ApplicationData.labelStateHolder.focusedIndex = i
                // A resize gesture still in progress is closed with the stored anchor before the
                // part's values are read.
                gestureAnchor?.let { labelPartsArray.value[i].resizeEnd(it) }
                if (labelPartsArray.value[i] is ImageLabelParts) {
                    ApplicationData.labelStateHolder.isSymbol = (labelPartsArray.value[i] as ImageLabelParts).isSymbol.value
                    ApplicationData.labelStateHolder.isConfirm = (labelPartsArray.value[i] as ImageLabelParts).isConfirm.value
                }
                if (labelPartsArray.value[i] is FrameLabelParts) {
                    ApplicationData.labelStateHolder.isConfirm = (labelPartsArray.value[i] as FrameLabelParts).isConfirm.value
                    ApplicationData.labelStateHolder.defaultWidth = (labelPartsArray.value[i] as FrameLabelParts).defaultWidth
                    ApplicationData.labelStateHolder.oldLeftWidth = (labelPartsArray.value[i] as FrameLabelParts).oldLeftWidth
                    ApplicationData.labelStateHolder.oldRightWidth = (labelPartsArray.value[i] as FrameLabelParts).oldRightWidth
                }
                if (labelPartsArray.value[i] is ShapeLabelParts) {
                    ApplicationData.labelStateHolder.isConfirm = (labelPartsArray.value[i] as ShapeLabelParts).isConfirm.value
                }

                // optimizeInputText runs before editText is read, so the stored text is the
                // optimized one.
                if (labelPartsArray.value[i] is NumberingLabelParts) {
                    (labelPartsArray.value[i] as NumberingLabelParts).optimizeInputText()
                    val text = (labelPartsArray.value[i] as NumberingLabelParts).editText.value
                    ApplicationData.labelStateHolder.numberingEditText = text
                }

                // Scans every cell row by row. The last focused cell found sets tableRow and
                // tableColumn. If no cell is focused, both keep their earlier values.
                if (labelPartsArray.value[i] is TableLabelParts) {
                    val maxRowIndex = (labelPartsArray.value[i] as TableLabelParts).cellLabelPartsArray.value.size
                    if (maxRowIndex > 0) {
                        (0 until maxRowIndex).forEach { rowIndex ->
                            val maxColumnIndex = (labelPartsArray.value[i] as TableLabelParts).cellLabelPartsArray.value[rowIndex].size
                            if (maxColumnIndex > 0) {
                                (0 until maxColumnIndex).forEach { columnIndex ->
                                    if ((labelPartsArray.value[i] as TableLabelParts).cellLabelPartsArray.value[rowIndex][columnIndex].isFocus.value) {
                                        ApplicationData.labelStateHolder.tableRow = rowIndex
                                        ApplicationData.labelStateHolder.tableColumn = columnIndex
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        ApplicationData.labelStateHolder.focusedOrders = focusedOrders
        ApplicationData.labelStateHolder.previewImages = previewImages.value
        ApplicationData.labelStateHolder.pickedImage = pickedImage.value
        ApplicationData.labelStateHolder.columnData = columnData.value
        ApplicationData.labelStateHolder.importData = importData.value
        // 追加した画像の正確な座標をインスタンス変数に入れておく
        ApplicationData.labelStateHolder.addPartsPosition = addPartsPosition
        // IME
        ApplicationData.labelStateHolder.textComposition = this.textFieldValue.value
        ApplicationData.labelStateHolder.inputDateTime = inputDateTime

        // Clears every ApplicationData callback, so none of them can reach this stopped view
        // model.
        ApplicationData.onBitmapReady = null
        ApplicationData.onBitmapDone = null
        ApplicationData.onPreviewLists = null
        ApplicationData.onDataChanged = null
        ApplicationData.onImportData = null
        ApplicationData.onImportDone = null

        // 保存処理が実行されていなければオブジェクト設定を反映する
        if (navigationLink.value != NavigationLinks.PrintPreview) {
            if (ApplicationData.labelStateHolder.saveResult == null) {
                this.setObjectSetting(true)
            }
        }
    }

    fun redo() {
        ApplicationData.undoRedo.redo()
        undoRedoAfterAction()
    }

    /**
     * Trims the check digit, adds a freshly computed one back and compares the result with the
     * input. The trimmed value is returned only when that round trip gives back the input;
     * otherwise the input comes back unchanged.
     */
    fun removeCheckDigitFromBarcode1dValue(type: BarcodeType, barcodeValue: String): String {
        val trimedValue = this.trimCheckDigit(type, barcodeValue)

        // With n letters in labelLetters this tries n × n start and end pairs and stops at the
        // first match.
        if (type == BarcodeType.nw7) { // NW7の場合は開始符号と終了符号の組み合わせが多岐にわたるため、すべての組み合わせで検証する。
            Constants.DefaultStyles.labelLetters.forEach { start ->
                Constants.DefaultStyles.labelLetters.forEach { end ->
                    val addedBarcodeValue = this.addCheckDigitToBarcode1dValue(type, trimedValue, start, end, this.getCheckDigit(type))
                    // The range 1 until length - 1 drops the start and end characters just added,
                    // so only the body is compared with the input.
                    if (addedBarcodeValue.length >= 2 && addedBarcodeValue.substring(1 until addedBarcodeValue.length - 1) == barcodeValue) {
                        AppLogger.log("nw7 remove check digit!")
                        return trimedValue
                    }
                }
            }
        } else {
            // Other types have no start or end characters, so empty strings are passed and the
            // whole rebuilt value is compared.
            val addedBarcodeValue = this.addCheckDigitToBarcode1dValue(type, trimedValue, "", "", this.getCheckDigit(type))
            if (addedBarcodeValue == barcodeValue) {
                AppLogger.log("remove check digit!")
                return trimedValue
            } else if (type == BarcodeType.itf) {
                if (barcodeValue.take(1) == "0") { // 0が一つ削られている
                    AppLogger.log("itf remove check digit!")
                    return trimedValue
                }
            }
        }
        return barcodeValue
    }

    // ローカル保存の場合
    fun saveLocal(saveEndAction: () -> Unit, saveErrorAction: () -> Unit = {}) {
        isLoading.value = true

        // The stored job is never null after this line, so a later onStop skips setObjectSetting.
        ApplicationData.labelStateHolder.saveResult = CoroutineScope(Dispatchers.Default).launch {
            try {
                this@LabelEditViewModel.setObjectSetting() // ラベル保存前にオブジェクト設定を反映
                labelEditUseCase.saveLabel(context)
                // isLoading is changed only through the main dispatcher, because this block runs
                // on Dispatchers.Default.
                CoroutineScope(Dispatchers.Main).launch {
                    isLoading.value = false
                }
            } catch (e: DataStoreException) {
                // The three listed errors all hide the loading state and call saveErrorAction. Any
                // other error type does nothing here.
                when (e.errorType) {
                    DataStoreError.ReachedTheUpperLimit -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            isLoading.value = false
                            saveErrorAction()
                        }
                    }
                    DataStoreError.UpperLimitOver -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            isLoading.value = false
                            saveErrorAction()
                        }
                    }
                    DataStoreError.SaveError -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            isLoading.value = false
                            saveErrorAction()
                        }
                    }
                    else -> {}
                }
            }

            // This is reached both after a successful save and after a handled DataStoreException,
            // so saveEndAction is called in either case.
            CoroutineScope(Dispatchers.Main).launch {
                saveEndAction()
            }
        }
    }

    // ImportColumnDataをセット
    fun setColumnData(importColumnData: ImportColumnData?, isUndoRedo: Boolean) {
        // columnData is assigned first, and its rows and isHeader go to the tape label entity. A
        // null argument passes null for both.
        columnData.value = importColumnData
        ApplicationData.tapeLabel.labelEntity.setColumnData(columnData.value?.rows, columnData.value?.isHeader)
        // An undo or redo only restores the data. A direct change also removes every import part
        // inside changeProperty and marks the label as being edited.
        if (!isUndoRedo) {
            changeProperty {
                removeAllImportLabelParts()
            }
            setLabelEditing(true)
        }
    }

    // フォントを設定
    fun setFont(fontName: String) {
        // Stores the font name under the key "Font" in a private preferences file. apply writes it
        // to disk asynchronously.
        val editor = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
        editor.putString("Font", fontName)
        editor.apply()
    }

    // Converts each edited label part into its entity object and appends it to the tape label.
    fun setObjectSetting(isEnableNull: Boolean = false) {
                // Both published values are read once into locals, so the whole loop works from
                // one snapshot even if they are republished meanwhile.
                val labelEditAry = this.labelPartsArray.value
                val dpi = this.dpi.value
                // The tape configuration is rebuilt from the entity's own width, length,
                // auto-length, margin and kind fields before the objects are rewritten.
                ApplicationData.tapeLabel.labelEntity.tapeConfig =
                        TapeData(
                                ApplicationData.tapeLabel.labelEntity.tapeWidth,
                                ApplicationData.tapeLabel.labelEntity.tapeLength,
                                ApplicationData.tapeLabel.labelEntity.autoLength,
                                ApplicationData.tapeLabel.labelEntity.tapeMargin,
                                ApplicationData.tapeLabel.labelEntity.tapeKind
                        )

                // Every existing object is removed first; without this, each call would append
                // duplicates of all parts on top of the previous result.
                ApplicationData.tapeLabel.labelEntity.objectRemoveAll()

                // objectにパーツを追記
                for (item in labelEditAry) {
                    // The branches are type checks, so a part type with no branch falls to the
                    // empty else and is left out of the entity.
                    when (item) {
        // importText
                        is ImportTextLabelParts -> {
                            // Import-text parts take their size from the measured first data row,
                            // not from the stored width and height, unless no column data exists.
                            val item = item as ImportTextLabelParts
                            // Starts at zero and is replaced either by the measured size or, when
                            // no column data is present, by the part's own width and height.
                            var textWidth = Size.zero
                            // Set only inside the let block, so it tells the code after the block
                            // whether column data was found.
                            var columnData: ColumnData? = null
                            ApplicationData.tapeLabel.labelEntity.columnData?.let {
                                columnData = it
                                // When the data has a header row, row 0 holds the headers, so the
                                // first real data row is rows[1]; otherwise it is rows[0].
                                val texts =
                                    if (it.leadHeader) {
                                        it.rows[1]
                                    } else {
                                        it.rows[0]
                                    }
                                // Sample text is cut to at most 500 grapheme clusters before
                                // measuring, so a very long cell does not size the box.
                                val maxLength = 500
                                // item.column is 1-based: column 3 reads texts[2]; a column of 0
                                // or one past the row length would index out of range.
                                val text1 =
                                    truncateByGraphemes(
                                        texts[item.column.value - 1],
                                        maxLength
                                    )
                                // The measured size of the sample text, at the snapshot dpi,
                                // becomes the input to computeLabelRect below.
                                textWidth = this.labelEditUseCase.measureTextSize(
                                    item,
                                    text1,
                                    dpi = dpi
                                )
                            }

                            // No column data means nothing was measured, so the part's saved width
                            // and height stand in as the size.
                            if (columnData == null) {
                                textWidth =
                                    Size(item.width.value.toFloat(), item.height.value.toFloat())
                            }

                            // The adapter turns the part and the text size into the final
                            // rectangle whose left, top, width and height are stored on the
                            // ImportObject.
                            val editRect: Rect =
                                this.labelEditUseCase.computeLabelRect(item, textWidth)

                            // The object keeps the data attribute and column number so the value
                            // can be filled from the imported data later, not a fixed text.
                            var dataObject = ImportObject(
                                item.dataAttr.value,
                                item.column.value,
                                editRect.left.toDouble(),
                                editRect.top.toDouble(),
                                editRect.width.toDouble(),
                                editRect.height.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Horizontal mirroring is stored as flopped and vertical mirroring as
                            // flipped.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            var textOption = TextOption()
                            // Font settings are copied onto a new TextOption that replaces the
                            // object's default one at the end of this block.
                            textOption.fontInfo.fontName = item.fontName.value
                            textOption.fontInfo.bold = item.isBold.value
                            textOption.fontInfo.italic = item.isItalic.value
                            textOption.fontInfo.underline = item.isUnderline.value
                            textOption.fontInfo.invert = item.isInvert.value
                            textOption.vertical = item.isVertical.value
                            textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            textOption.charSpacing = item.charSpacing.value.toFloat()
                            textOption.lineSpacing = item.lineSpacing.value.toFloat()

                            // Alignment is the last text setting; the whole option set is attached
                            // to the object only after it is filled in.
                            textOption.textAlign = item.textAlign.value
                            dataObject.textOption = textOption

                            // Appending here places the import object at this part's position in
                            // the entity's object order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

        // import1次元
                        is ImportBarcode1dLabelParts -> {
                            // Import 1D barcodes keep the part's saved position and size as they
                            // are; no text is measured for them.
                            val item = item as ImportBarcode1dLabelParts

                            // The trailing comma is allowed by Kotlin; the arguments are
                            // attribute, column, then x, y, width, height.
                            val dataObject = ImportObject(
                                item.dataAttr.value,
                                item.column.value,
                                item.x.value.toDouble(),
                                item.y.value.toDouble(),
                                item.width.value.toDouble(),
                                item.height.value.toDouble(),
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // バーコードオプション
                            val barcode1dInfo = Barcode1dInfo()
                            // hasText tracks whether the encoded content is shown under the bars,
                            // and checkDigit whether a check digit is used.
                            barcode1dInfo.hasText = item.isShowContent.value
                            barcode1dInfo.checkDigit = item.isCheckDigit.value
                            // Start and stop codes are copied only for NW7; other 1D types keep
                            // the Barcode1dInfo defaults for them.
                            if (item.type.value == BarcodeType.nw7) {
                                barcode1dInfo.nw7StartCode = item.startCode.value
                                barcode1dInfo.nw7StopCode = item.stopCode.value
                            }
                            // The barcode type is stored on the object itself, separately from the
                            // 1D option block.
                            dataObject.barcodeType = item.type.value
                            dataObject.barcode1dInfo = barcode1dInfo

                            // Appended in list order like every other part.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

        // import2次元
                        is ImportBarcode2dLabelParts -> {
                            // Import 2D barcodes also keep the part's saved geometry; only the 2D
                            // options depend on the barcode type.
                            val item = item as ImportBarcode2dLabelParts
                            val dataObject = ImportObject(
                                item.dataAttr.value,
                                item.column.value,
                                item.x.value.toDouble(),
                                item.y.value.toDouble(),
                                item.width.value.toDouble(),
                                item.height.value.toDouble(),
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value
                            // バーコードオプション

                            val barcodeInfo= Barcode2dInfo()
                            // Only QR code and Data Matrix set options; any other 2D type keeps a
                            // Barcode2dInfo with its defaults.
                            when(item.type.value)
                            {
                                BarcodeType.qrcode-> {
                                    // QR codes always use model 2 and UTF-8; only the error
                                    // correction level comes from the part.
                                    barcodeInfo.qrModel = QRCodeModel.model2
                                    barcodeInfo.qrEcc =item.errorCorrectionLevel.value
                                    barcodeInfo.qrCharset = QRCodeCharset.utf8
                                }
                                BarcodeType.datamatrix->{
                                    // Data Matrix takes both its shape and its macro setting from
                                    // the part.
                                    barcodeInfo.dmShape=item.dataMatrixModel.value
                                    barcodeInfo.dmMacro=item.datamatrixMacro.value
                                }
                                else->{}
                            }



                            // Type and 2D options are attached after the switch so every 2D type
                            // gets an info object, even an empty one.
                            dataObject.barcodeType = item.type.value

                            dataObject.barcode2dInfo =barcodeInfo



                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

                        is DateLabelParts -> {
                            // Date parts store the format and the date and time split from the
                            // part's date value.
                            val item = item as DateLabelParts

                            // A value whose string has the form <date>T<time>.<fraction> splits on
                            // both "T" and "." into date, time and fraction, so index 0 gives the
                            // date and index 1 the time; the fraction is dropped.
                            val dataObject = DateObject(
                                format = item.originalFormat.value,
                                date = item.date.value.toString().split("T", ".")[0],
                                time = item.date.value.toString().split("T", ".")[1],
                                item.x.value.toDouble(),
                                item.y.value.toDouble(),
                                item.width.value.toDouble(),
                                item.height.value.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Same block flags as the other text parts: mirroring, rotation and
                            // lock.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            dataObject.textOption.fontInfo.fontName = item.fontName.value
                            // DateObject already owns a TextOption, so its fields are set in place
                            // rather than replaced.
                            dataObject.textOption.fontInfo.bold = item.isBold.value
                            dataObject.textOption.fontInfo.italic = item.isItalic.value
                            dataObject.textOption.fontInfo.underline = item.isUnderline.value
                            dataObject.textOption.fontInfo.invert = item.isInvert.value
                            dataObject.textOption.vertical = item.isVertical.value
                            dataObject.textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            dataObject.textOption.charSpacing =
                                item.charSpacing.value.toFloat()
                            dataObject.textOption.lineSpacing =
                                item.lineSpacing.value.toFloat()
                            // Alignment completes the copy; the date object is then ready to
                            // append.
                            dataObject.textOption.textAlign = item.textAlign.value

                            // Appended in list order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

                        is NumberingLabelParts -> {

                            // テキスト情報
                            val item = item
                            // (テキストボックスの幅) (テキストボックスの高さ)
                            val measureSize = this.labelEditUseCase.measureTextSize(
                                item,
                                item.getNumberingText(0),
                                dpi = dpi
                            )
                            // The box is sized from getNumberingText(0), the text for index 0,
                            // measured at the snapshot dpi and passed through computeLabelRect.
                            val editRect: Rect =
                                this.labelEditUseCase.computeLabelRect(item, measureSize)

                            // Sections are stored in display order: optional prefix string, the
                            // numeric counter, then optional suffix string.
                            val optionList = mutableListOf<NumberingOption>()

                            // An empty prefix adds no section, so a number without a prefix has
                            // only the counter and maybe the suffix.
                            if((item.prefix.value).count() > 0) {
                                val prefixOption = NumberingOption().apply {
                                    this.type = NumberingType.string
                                    this.text = item.prefix.value
                                }
                                optionList.add(prefixOption)
                            }

                            // The counter section carries start, step, digit count, zero-fill flag
                            // and the last value reached.
                            val numbering = NumberingOption().apply {
                                this.type = NumberingType.numeric
                                // 無効な0を除去したいけども、0.0、0.1、0.01、のときに0を残すようにする
                                var ret = item.start.value
                                while (ret.count() > 0) {
                                    if (ret.take(1) == "0") {
                                        ret = ret.drop(1)
                                    } else {
                                        break
                                    }
                                }
                                if (ret.take(1) == ".") {
                                    ret = "0$ret"
                                }

                                // Start and step are passed through the part's removeZeroFill
                                // before they are stored.
                                this.start = item.removeZeroFill(item.start.value)
                                this.step = item.removeZeroFill(item.step.value)
                                // digits and zeroFill come straight from the part's integer-digit
                                // and zero-padding settings.
                                this.digits = item.getIntegerDigit()
                                this.zeroFill = item.isZeroPadding()


                                // The limit is start + step × (pages − 1), with an empty start or
                                // step read as 1.0. Example: start "5", step "2", 4 pages gives 5
                                // + 2 × 3 = 11; empty start and step with 4 pages gives "4.0".
                                this.limit =
                                    (if (item.start.value.isEmpty()) "1.0" else item.start.value)
                                        .toBigDecimal()
                                        .let { start ->
                                            val selectedRotation = item.step.value
                                                .ifEmpty { "1.0" }
                                                .toBigDecimal()
                                            // BigDecimal compareTo ignores scale, so "0", "0.0"
                                            // and "0.00" all count as a zero step here.
                                            if (selectedRotation.compareTo(BigDecimal(0.0)) == 0) {
                                                // With a zero step the limit is the page count as
                                                // text instead of the arithmetic result.
                                                item.viewModel.pages.value.toString()
                                            } else {
                                                // BigDecimal keeps decimal steps exact, e.g. start
                                                // 0.1 and step 0.1 over 3 pages gives exactly 0.3.
                                                start.add(
                                                    selectedRotation.multiply(
                                                        (item.viewModel.pages.value
                                                                - 1).toBigDecimal()
                                                    )
                                                )
                                                    .toString()
                                            }
                                        }
                            }
                            // The counter section is always added, between the optional prefix and
                            // suffix.
                            optionList.add(numbering)

                            // An empty suffix adds no section, like the prefix above.
                            if((item.suffix.value).count() > 0) {
                                val suffixOption = NumberingOption().apply {
                                    this.type = NumberingType.string
                                    this.text = item.suffix.value
                                }
                                optionList.add(suffixOption)
                            }

                            // The rectangle values from computeLabelRect are passed as the adapter
                            // returns them.
                            val dataObject = NumberingObject(
                                numberingOptions = optionList,
                                editRect.left.toDouble(),
                                editRect.top.toDouble(),
                                editRect.width.toDouble(),
                                editRect.height.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Block flags are set after construction, as for the other parts.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            dataObject.textOption.fontInfo.fontName = item.fontName.value
                            // NumberingObject has its own TextOption, filled in place with the
                            // part's font settings.
                            dataObject.textOption.fontInfo.bold = item.isBold.value
                            dataObject.textOption.fontInfo.italic = item.isItalic.value
                            dataObject.textOption.fontInfo.underline = item.isUnderline.value
                            dataObject.textOption.fontInfo.invert = item.isInvert.value
                            dataObject.textOption.vertical = item.isVertical.value
                            dataObject.textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            dataObject.textOption.charSpacing =
                                item.charSpacing.value.toFloat()
                            dataObject.textOption.lineSpacing =
                                item.lineSpacing.value.toFloat()
                            dataObject.textOption.textAlign =
                                item.textAlign.value
                            // Appended in list order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

                        is TableLabelParts -> {

                            // The table becomes one TableObject parent plus one TextObject per
                            // cell, built from the row and column boundary offsets.
                            val item = item

                            // The TextObject variable is reused for each cell in the loop below.
                            var tableObject: TableObject
                            var textObject: TextObject

                            // Table Boundarys
                            val osX = item.x.value.toDouble()
                            // Table position and size are read once; the cell loop uses width and
                            // height for the last column and row.
                            val osY = item.y.value.toDouble()
                            val width = item.width.value.toDouble()
                            val height = item.height.value.toDouble()

                            // Cell Boundarys
                            val cellOriginArray = ArrayList<Offset>()
                            // Both lists are filled row by row, so index row × numCols + col finds
                            // a cell in them and in the flattened cell list.
                            val cellSizeArray = ArrayList<Size>()
                            var offset0 = 0.0f
                            var offset1 = 0.0f
                            var sizeW = 0.0f
                            var sizeH = 0.0f

                            // Offsets are cumulative inner borders measured from the table's
                            // top-left, so a table with n columns normally has n − 1 column
                            // offsets.
                            for (row in 0 until item.numRows.value) {
                                for (col in 0 until item.numCols.value) {
                                    // A cell starts at the previous border, or at 0 for the first
                                    // column or row.
                                    offset0 = if (col > 0) item.colOffsets.value.get(col - 1) else 0f
                                    offset1 = if (row > 0) item.rowOffsets.value[row - 1] else 0f
                                    // The default size runs to the table's far edge, which is the
                                    // size used for the last column or row.
                                    sizeW = width.toFloat() - offset0 // Default size
                                    sizeH = height.toFloat() - offset1
                                    // Where a next border exists, the size is that border minus
                                    // the start. Example: width 100, offsets [30, 70]: columns get
                                    // 30, 40 and, via the default, 30.
                                    if (col < item.colOffsets.value.size) {
                                        sizeW = item.colOffsets.value[col] - offset0
                                    }
                                    if (row < item.rowOffsets.value.size) {
                                        sizeH = item.rowOffsets.value[row] - offset1
                                    }

                                    // The x and y origins are packed into one value for the Offset
                                    // constructor.
                                    cellOriginArray.add(packOffset(offset0, offset1))
                                    cellSizeArray.add(Size(sizeW, sizeH))
                                }
                            }

                            //
                            // Create TableObject (親)
                            //
                            tableObject = TableObject(
                                numRows = item.numRows.value,
                                numCols = item.numCols.value,
                                colOffsets = item.colOffsets.value.toTypedArray(),
                                rowOffsets = item.rowOffsets.value.toTypedArray(),
                                xMM = osX,
                                yMM = osY,
                                widthMM = width,
                                heightMM = height
                            ).apply {
                                // Table borders are always solid lines with the part's line width.
                                borderStyle = LineOption(LineMode.solid, item.lineWidth.value.toDouble())
                            }

                            // テキストオプション
                            var textOption = TextOption()
                            // The table-level font settings go to the parent object; each cell
                            // also gets its own settings below.
                            textOption.fontInfo.fontName = item.fontName.value
                            textOption.fontInfo.bold = item.isBold.value
                            textOption.fontInfo.italic = item.isItalic.value
                            textOption.fontInfo.underline = item.isUnderline.value
                            textOption.fontInfo.invert = item.isInvert.value
                            textOption.vertical = item.isVertical.value
                            textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            textOption.charSpacing = item.charSpacing.value.toFloat()
                            textOption.lineSpacing = item.lineSpacing.value.toFloat()
                            textOption.textAlign = item.textAlign.value
                            // The local textOption is reassigned for each cell below, so this
                            // parent option is a separate instance the cells do not change.
                            tableObject.textOption = textOption

                            // オブジェクトブロック情報
                            tableObject.blockInfo.rotation = item.rotation.value
                            // Block flags apply to the whole table object.
                            tableObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            tableObject.blockInfo.flipped = item.isMirrorVertical.value
                            tableObject.blockInfo.locked = item.isLocked.value

                            // テキスト情報
                            // セル分、繋げる
                            var allCellPartsList =
                                item.cellLabelPartsArray.value.flatten()

                            // Create TextObject (子)
                            var textObjectList = arrayListOf<TextObject>()
                            // Same row-major order as the geometry loop, so index lines up cells,
                            // origins and sizes.
                            for (row in 0 until item.numRows.value) {
                                for (col in 0 until item.numCols.value) {
                                    // Example: in a 2 × 3 table, row 1, column 2 gives 1 × 3 + 2 =
                                    // 5.
                                    var index = row * item.numCols.value + col
                                    // The flattened cell list must hold at least numRows × numCols
                                    // cells, or indexing fails.
                                    var cellText = allCellPartsList[index].cellText.value

                                    // A new TextOption for each cell keeps cells from sharing one
                                    // mutable option with each other or with the table.
                                    textOption = TextOption()
                                    textOption.fontInfo.fontName = allCellPartsList[index].fontName.value
                                    textOption.fontInfo.bold =  allCellPartsList[index].isBold.value
                                    textOption.fontInfo.italic =  allCellPartsList[index].isItalic.value
                                    textOption.fontInfo.underline =  allCellPartsList[index].isUnderline.value
                                    textOption.fontInfo.invert =  allCellPartsList[index].isInvert.value
                                    textOption.vertical =  allCellPartsList[index].isVertical.value
                                    textOption.fontInfo.fontSize =  allCellPartsList[index].cellFontSize.value.toFloat()
                                    textOption.charSpacing =  allCellPartsList[index].charSpacing.value.toFloat()
                                    textOption.lineSpacing =  allCellPartsList[index].lineSpacing.value.toFloat()
                                    textOption.textAlign =  allCellPartsList[index].textAlign.value

                                    // TextObject
                                    textObject = TextObject(
                                        text = cellText,
                                        xMM = cellOriginArray[index].x.toDouble(),
                                        yMM = cellOriginArray[index].y.toDouble(),
                                        widthMM = cellSizeArray[index].width.toDouble(),
                                        heightMM = cellSizeArray[index].height.toDouble()
                                    ).apply {
                                        // Inside apply, the local textOption wins over the
                                        // receiver's property name, so the cell's own option is
                                        // assigned.
                                        this.textOption = textOption
                                    }
                                    // Cells collect in row-major order before they are attached to
                                    // the table in one call.
                                    textObjectList.add(textObject)
                                }
                            }
                            // セルオブジェクト追記
                            tableObject.textObjects = textObjectList.toTypedArray()

                            // Only the table is appended; its cells travel inside it, not as
                            // separate objects.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(tableObject)

                        }

                        is TextLabelParts -> {
                            // Plain text keeps the part's saved geometry and its literal text.
                            val item = item

                            // Unlike import text, no measuring is done; the stored width and
                            // height are used as they are.
                            val dataObject = TextObject(
                                text = item.text.value,
                                xMM = item.x.value.toDouble(),
                                yMM = item.y.value.toDouble(),
                                widthMM = item.width.value.toDouble(),
                                heightMM = item.height.value.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Mirroring, rotation and lock are copied as for the other parts.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            dataObject.textOption.fontInfo.fontName = item.fontName.value
                            // TextObject's own TextOption is filled in place.
                            dataObject.textOption.fontInfo.bold = item.isBold.value
                            dataObject.textOption.fontInfo.italic = item.isItalic.value
                            dataObject.textOption.fontInfo.underline = item.isUnderline.value
                            dataObject.textOption.fontInfo.invert = item.isInvert.value
                            dataObject.textOption.vertical = item.isVertical.value
                            dataObject.textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            dataObject.textOption.charSpacing =
                                item.charSpacing.value.toFloat()
                            dataObject.textOption.lineSpacing =
                                item.lineSpacing.value.toFloat()
                            dataObject.textOption.textAlign = item.textAlign.value

                            // Appended in list order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }


                        is ShapeLabelParts -> {
                            // Shapes are not built here; the adapter's addShapeObject is given the
                            // whole part.
                            this.labelEditUseCase.addShapeObject(item)
                        }

        // バーコード
                        is BarcodeLabelParts ->{
                            // Geometry, content and type are read once and shared by the 1D and 2D
                            // branches.
                            val item = item

                            val osX = item.x.value.toDouble()
                            val osY = item.y.value.toDouble()
                            val width = item.width.value.toDouble()
                            val height = item.height.value.toDouble()

                            // The encoded content is a fixed value from the part, unlike import
                            // barcodes, which name a data column.
                            val contents = item.barcodeValue.value
                            val type = item.type.value
                            // Only 1D and 2D barcode parts append anything; any other
                            // BarcodeLabelParts subtype falls to the empty else.
                            when (item)
                            {

                        is Barcode1dLabelParts ->
                                {
                                // バーコード
                                    val dataObject = BarcodeObject(type, contents, osX, osY, width, height)


                                    // オブジェクトブロック情報
                                    dataObject.blockInfo.rotation = item.rotation.value
                                    dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                                    dataObject.blockInfo.flipped = item.isMirrorVertical.value
                                    dataObject.blockInfo.locked = item.isLocked.value


                                    // Same option rules as the import 1D branch: content text,
                                    // check digit, and NW7 start and stop codes only for NW7.
                                    val barcodeInfo = Barcode1dInfo()
                                    barcodeInfo.hasText = item.isShowContent.value
                                    barcodeInfo.checkDigit = item.isCheckDigit.value
                                    // Other 1D types keep the Barcode1dInfo defaults for start and
                                    // stop codes.
                                    if (type == BarcodeType.nw7) {
                                        barcodeInfo.nw7StartCode = item.startCode.value
                                        barcodeInfo.nw7StopCode = item.stopCode.value
                                    }
                                    // The type is already set through the constructor here, so
                                    // only the 1D options are attached.
                                    dataObject.barcode1dInfo = barcodeInfo


                                    // Appended in list order.
                                    ApplicationData.tapeLabel.labelEntity.objectAppend(
                                        dataObject
                                    )
                                }
                        is Barcode2dLabelParts ->
                            {
                                // バーコード
                                val dataObject = BarcodeObject(type, contents, osX, osY, width, height)


                                // オブジェクトブロック情報
                                dataObject.blockInfo.rotation = item.rotation.value
                                dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                                dataObject.blockInfo.flipped = item.isMirrorVertical.value
                                dataObject.blockInfo.locked = item.isLocked.value

                                // Same per-type 2D rules as the import branch.
                                val barcodeInfo= Barcode2dInfo()
                                // QR code forces model 2 and UTF-8, Data Matrix takes its shape
                                // and macro from the part, and other types keep defaults.
                                when(type)
                                {
                                    BarcodeType.qrcode-> {
                                        barcodeInfo.qrModel = QRCodeModel.model2
                                        barcodeInfo.qrEcc =item.errorCorrectionLevel.value
                                        barcodeInfo.qrCharset = QRCodeCharset.utf8
                                    }
                                    BarcodeType.datamatrix->{
                                        barcodeInfo.dmShape=item.dataMatrixModel.value
                                        barcodeInfo.dmMacro=item.datamatrixMacro.value
                                    }
                                    else->{}
                                }
                                // Attached for every 2D type, even when the switch set nothing.
                                dataObject.barcode2dInfo = barcodeInfo





                                // Appended in list order.
                                ApplicationData.tapeLabel.labelEntity.objectAppend(
                                    dataObject
                                )
                            }

                          else->{

                                      }
                         }

                        }

        // PDF
                        is PDFLabelParts -> {
                            val item = item
                            // PDF parts are given in whole to the adapter's addPdfObject.
                            this.labelEditUseCase.addPdfObject(item)
                        }

                        is ImageLabelParts -> {
                            val item = item
                            // A part with an image is always passed on; one without an image is
                            // passed on only when isEnableNull is true, otherwise it is skipped.
                            if (null != item.image.value) {
                                this.labelEditUseCase.addImageObject((item))
                            } else if (isEnableNull) {
                                // With isEnableNull set, image parts with no picture are still
                                // passed to addImageObject.
                                this.labelEditUseCase.addImageObject(item)
                            }
                        }

                        is FrameLabelParts -> {

                            val item = item
                            // Frames go in whole to the adapter's addFrameObject.
                            this.labelEditUseCase.addFrameObject(item)
                        }

                        else -> {

                        }
                    }
                }
       // Runs after all parts are appended, so the tape label's page count is taken from the
       // rebuilt entity.
       ApplicationData.tapeLabel.pages=
       ApplicationData.tapeLabel.labelEntity.pages
    }

    fun setSymbolCategory(category: String) {
        // Persists the category under "SymbolCategory" in private shared preferences; apply()
        // writes asynchronously, so symbolCategory may run before the write reaches disk.
        val prefs = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        val edit = prefs.edit()
        edit.putString("SymbolCategory", category)
        edit.apply()
    }

    /**
     * Stretch the label length.
     */
    fun stretchLabelLength() {
        // Returns early while isLabelSetting is true, so the length is not changed under a
        // label-setting operation.
        if (isLabelSetting.value) {
            return
        }

        if (ApplicationData.tapeLabel.labelEntity.autoLength) {
            val baseLength = 10.0
            var marginRight: Double = 0.0
            val marginTop = UnitUtil.pixelToMM(labelTopMargin.value, dpi.value).toFloat()
            val marginBottom = UnitUtil.pixelToMM(labelBottomMargin.value, dpi.value).toFloat()

            // Example: horizontalMarginValueMM of 2 gives marginTotal 12.
            val marginTotal = baseLength + horizontalMarginValueMM.value

            for (parts in labelPartsArray.value) {
                val rotateRect = parts.rotateRect

                // A part counts only if it overlaps the printable band: its bottom edge must lie
                // below the top margin and its top plus the bottom margin must stay under
                // printTapeWidth.
                if (rotateRect.topLeft.y + rotateRect.height - marginTop > 0 && rotateRect.topLeft.y + marginBottom < printTapeWidth.value) {
                    // Right edge past marginTotal; e.g. x 30 and width 20 with marginTotal 12
                    // gives 38, and the largest such value is kept.
                    val tmp = rotateRect.topLeft.x + rotateRect.width - marginTotal
                    if (marginRight < tmp) {
                        marginRight = tmp
                    }
                }
            }

            // Continuing the example: ceil(38) + 12 + 2 = 52. With no counted parts marginRight
            // stays 0, giving 14; the result is capped at 1000.
            val length = ceil(marginRight) + marginTotal + horizontalMarginValueMM.value
            val strechLength = min(length, 1000.0)
            // Writes the shared tape label first, then mirrors it into printTapeLength, the
            // setting value and the display string.
            ApplicationData.tapeLabel.labelEntity.tapeLength = strechLength
            printTapeLength.value = ApplicationData.tapeLabel.labelEntity.tapeLength
            labelLengthSettingValue.value = printTapeLength.value
            labelLength.value = DimensionConverter.toPx(printTapeLength.value, context).toFloat()
        }
    }

    fun symbolCategory(): String? {
        val prefs = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        prefs.edit()
        // Returns null when the key was never stored, so callers can tell "unset" apart from a
        // stored value.
        return if (prefs.contains("SymbolCategory")) {
            prefs.getString("SymbolCategory", "")
        } else {
            null
        }
    }

    /** Undoes the last edit. */
    fun undo() {
        // Reverts the shared undo history, then undoRedoAfterAction brings this model back in line
        // with it.
        ApplicationData.undoRedo.undo()
        undoRedoAfterAction()
    }

    /**
     * 1D barcode value with check digit.
     *
     * @param type Type of barcode.
     * @param barcodeValue 1D barcode value without check digit.
     *
     * @return value 1D barcode value with check digit.
     */
    private fun addCheckDigitToBarcode1dValue(type: BarcodeType, barcodeValue: String, startCode: String, stopCode: String, isCheckDigit: Boolean): String {
        // Empty values and code128 are returned unchanged, so no check digit or nw7 wrapping is
        // applied to them.
        if (barcodeValue.isEmpty() || type == BarcodeType.code128) {
            return barcodeValue
        }
        if (isCheckDigit) {
            return when(type) {
                // With isCheckDigit set, each type uses its own BarcodeUtil routine; only nw7 also
                // receives the start and stop codes.
                BarcodeType.code39 -> BarcodeUtil.getCode39CheckDigitValue(barcodeValue)
                BarcodeType.itf -> BarcodeUtil.getITFCheckDigitValue(barcodeValue)
                BarcodeType.nw7 -> BarcodeUtil.getCodabarCheckDigitValue(barcodeValue, startCode, stopCode)
                BarcodeType.code128 -> BarcodeUtil.getCode128CheckDigitValue(barcodeValue)
                BarcodeType.upce -> BarcodeUtil.getUPCECheckDigitValue(barcodeValue)
                else -> BarcodeUtil.getCheckDigitValue(barcodeValue)
            }
        } else if (!isCheckDigit && type == BarcodeType.nw7) {
            // "nw7" values are wrapped in their start and stop codes when no check digit is added.
            return "${startCode}${barcodeValue}${stopCode}"
        }
        return barcodeValue
    }

    /**
     * Set the value to the layout area.
     *
     * @param newLabelParts Parts to add.
     */
    private fun addLabelParts(newLabelParts: LabelParts) {
        // The whole insertion runs inside one changeProperty block, and existing focus is cleared
        // before the new part is added.
        changeProperty {
            allRemoveFocus()
            val labelPartsArray = this.labelPartsArray.value.toMutableList()

            if (newLabelParts is FrameLabelParts) {
                labelPartsArray.add(0, newLabelParts)
            } else {
                if (newLabelParts is BarcodeLabelParts) {
                    // Barcode parts get their image built before entering the list.
                    newLabelParts.setBarcodeImage()
                }

                labelPartsArray.add(newLabelParts)
            }
            this.labelPartsArray.value = labelPartsArray.toList()

            val focusedOrderLabelPartsArray = this.focusedOrderLabelPartsArray.value.toMutableList()
            // The new part is appended last in focus order, so it becomes the most recent entry.
            focusedOrderLabelPartsArray.add(newLabelParts)
            this.focusedOrderLabelPartsArray.value = focusedOrderLabelPartsArray.toList()

            addLabelPartsAfterAction()
        }
    }

    /**
     * Process after adding parts.
     */
    private fun addLabelPartsAfterAction() {
        // Clears image-processing state, recomputes auto length with the new part included, and
        // flags focus and scrolling for the view.
        resetCreateImageProperty()
        stretchLabelLength()

        isFocusParts.value = true
        canAddScroll.value = true
    }

    /**
     * Set the value to the PDF parts area.
     *
     * @param images Images of PDF.
     * @param sources Sources of PDF.
     */
    private fun addPDFParts(images: List<Bitmap>, sources: List<String>) {
        /**
         * Remove "Numbering" and other "PDF" objects.
         */
        val filteredArray = this.labelPartsArray.value.filter { value ->
            !((value is PDFLabelParts) || (value is NumberingLabelParts))
        }
        // The filtered list is assigned before addLabelParts runs, so only one PDF or numbering
        // part ever remains.
        labelPartsArray.value = filteredArray

        addLabelParts(LabelPartsType.PDF(images, sources))
    }

    /**
     * Update objects according to page switching.
     */
    private fun changeLabelPartsPage() {
        /**
         * Update label parts according to label page switching.
         */
        labelPartsArray.value.map { value ->
            when(value) {
                is PDFLabelParts -> value.changePage()
                is NumberingLabelParts -> value.updateText()
                is ImportLabelParts -> value.changePage()
                else -> Unit
            }
        }

        // Length is only recomputed when auto length and shrinking are both enabled, because page
        // content may change the parts' extent.
        if (isSettingAutoLength.value && isShrinkLabelLength.value) {
            stretchLabelLength()
        }
    }

    /**
     * Convert the time string set by the part.
     *
     * @param date time string.
     */
    private fun getLimitDate(date: String): LocalDateTime {
        // Expects the form "yyyy-MM-dd'T'HH:mm:ss", e.g. "2020-01-02T03:04:05"; without a "T" or
        // with non-numeric fields, the indexing or toInt throws.
        val splitDT = date.split("T")
        val splitDate = splitDT[0].split("-")
        val splitTime = splitDT[1].split(":")

        return LocalDateTime.of(
            splitDate[0].toInt(), splitDate[1].toInt(), splitDate[2].toInt(),
            splitTime[0].toInt(), splitTime[1].toInt(), splitTime[2].toInt()
        )
    }

    private fun removeAllImportLabelParts() {
        val importLabelPartsArray = this.labelPartsArray.value.toMutableList()
        // Every ImportLabelParts is removed at once, and paging returns to a single page at index
        // 0.
        importLabelPartsArray.removeAll { it is ImportLabelParts }

        this.labelPartsArray.value = importLabelPartsArray
        pages.value = 1
        nowPageIndex.value = 0

        if (isSettingAutoLength.value && isShrinkLabelLength.value) {
            stretchLabelLength()
        }
    }

    private fun resetAddSettingData() {
        isImportUseTitle.value = false
        // The start row is 1 when converted import data exists and 0 when it is empty.
        importStartRow.value = if (importData.value.convertedData.isNotEmpty()) { 1 } else { 0 }
        importRows.value = 99
        isImportStartRowInput.value = false
        isImportMaxRowInput.value = false
        inputImportDefaultValue.value = 0
    }

    /**
     * Reset the settings used during image processing.
     */
    private fun resetCreateImageProperty() {

        // The next picture starts with its own trim rectangle, as when back drops a picture.
        galdeRioRect.value = Rect.zero
        pickedImage.value = null
        trimmedImage = null
        threshold = 128

    }

    /**
     * Check if the tape resolution is updated.
     */
    private fun setPrintResolution() {
        // The resolved resolution is written only when it differs from the current value.
        labelEditUseCase.resolveTapeResolution(context).run {
            if (printResolution.value != this) {
                printResolution.value = this
            }
        }
    }

    /**
     * Trims the characters added for the check digit from a 1D barcode value.
     *
     * @param type Barcode type.
     * @param barcodeValue Barcode value.
     */
    private fun trimCheckDigit(type: BarcodeType, barcodeValue: String): String {
        // Values shorter than 2 characters and code128 are returned unchanged.
        if (barcodeValue.length < 2 || type == BarcodeType.code128) {
            return barcodeValue
        }
        val lastIndex = barcodeValue.length - 1
        return when(type) {
            BarcodeType.itf -> {
                // For itf, a leading "0" is removed instead of the last character: "012345"
                // becomes "12345", while "123456" becomes "12345".
                if (barcodeValue.take(1) == "0") {
                    barcodeValue.substring(1..lastIndex)
                } else {
                    barcodeValue.substring(0 until lastIndex)
                }
            }
            BarcodeType.upce -> {
                // For upce with a leading "0", both the first and last characters are dropped:
                // "01234565" becomes "123456".
                if (barcodeValue.take(1) == "0") {
                    barcodeValue.substring(1 until lastIndex)
                } else {
                    barcodeValue.substring(0 until lastIndex)
                }
            }
            else -> {
                // All other types lose only their final character, the check digit.
                barcodeValue.substring(0 until lastIndex)
            }
        }
    }

    private fun updateNextAddPosition() {
        // Nothing happens when focusParts is null.
        focusParts?.run {
            // With exactly one focused part, it becomes the only add anchor; e.g. a part at (10,
            // 5) sets addPartsPosition to (11, 6).
            if (this.size == 1) {
                labelPartsArray.value.map {
                    it.isAddPartsFocus = false
                }
                this[0].isAddPartsFocus = true
                addPartsPosition = PointF(this[0].x.value + 1, this[0].y.value + 1)
            } else {
                // With several focused parts, the one still flagged as the anchor is used; if none
                // is flagged, addPartsPosition keeps its old value.
                this.map {
                    if (it.isAddPartsFocus) {
                        addPartsPosition = PointF(it.x.value + 1, it.y.value + 1)
                    }
                }
            }
        }
    }

    /**
     * @param labelPartsType Category of barcode type.
     * @param value Initial value of barcode.
     */
    fun addBarcodeParts(labelPartsType: LabelPartsType, value: String) {
        // The factory receives this model so the barcode part can refer back to it.
        val barcodeParts = labelPartsFactory.createBarcode(labelPartsType, value, this)
        (barcodeParts as? BarcodeLabelParts)?.setBarcodeImage()
        addLabelParts(barcodeParts)
    }

    fun addFocus(labelParts: LabelParts) {
        // The switching steps below run only when the part is not already focused; re-tapping a
        // focused part skips them.
        if (!labelParts.isFocus.value) {
            if (isActiveTextField.value) {
                changeProperty {
                    this.isActiveTextField.value = false
                }
            }

            // In single-focus mode, tapMargin and allRemoveFocus clear earlier selections; in
            // multi-focus mode they are kept.
            if (!isMultiFocusMode.value) {
                tapMargin()
                allRemoveFocus()
            }
            labelParts.isFocus.value = true
        }

        isFocusParts.value = true
        isActiveFontSelectMenu.value = false

        val focusedOrderLabelPartsArray = this.focusedOrderLabelPartsArray.value.toMutableList()

        /**
         * Move the object being focused to the end of the array.
         */
        if (this.focusedOrderLabelPartsArray.value.contains(labelParts)) {
            // Removing before appending keeps one entry per part and moves the tapped part to the
            // end of the order.
            focusedOrderLabelPartsArray.removeIf {
                it == labelParts
            }
        }
        focusedOrderLabelPartsArray.add(labelParts)
        this.focusedOrderLabelPartsArray.value = focusedOrderLabelPartsArray.toList()

        if (labelParts.isLocked.value) {
            // Focusing a locked part sets isLockedParts; nothing in this method clears it.
            isLockedParts.value = true
        }
        // Runs after the focus update so the add anchor reflects the current selection.
        updateNextAddPosition()
    }

    fun addLabelParts(labelPartsType: LabelPartsType) {
        addLabelParts(labelPartsFactory.create(labelPartsType, this))
    }

    fun addNumberingParts() {
        /**
         * Remove "PDF" and other "Numbering" objects.
         */
        val filteredArray = this.labelPartsArray.value.filter { value ->
            !((value is PDFLabelParts) || (value is NumberingLabelParts))
        }
        this.labelPartsArray.value = filteredArray

        // Numbering starts with two pages, and the page text is kept in step with the count.
        pages.value = 2
        pagesText.value = pages.value.toString()
        addLabelParts(LabelPartsType.Numbering)
    }

    /**
     * Remove focus on all label parts.
     */
    fun allRemoveFocus() {
        // Calls removeFocus on every part, then clears the focus flag and the guide line.
        labelPartsArray.value.map { removeFocus(it) }
        isFocusParts.value = false
        isShowGuideLine.value = false
    }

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
            isLockedParts.value = !isLockedParts.value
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
            pages.value = 1
            nowPageIndex.value = 0
        }
        tabIndex = 0
        // Recomputed from the remaining parts, because a removed part may have held the focus.
        isFocusParts.value = this.labelPartsArray.value.any { it.isFocus().value }
    }

    fun removeFocus(labelParts: LabelParts) {
        labelParts.isFocus().value = false
        isActiveFontSelectMenu.value = false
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
            isFocusParts.value = false
        }
        val currentFocusParts = focusParts
        if (currentFocusParts == null) {
            isLockedParts.value = false
        } else {
            // The lock flag is true when any focused part that is still left is locked.
            isLockedParts.value = currentFocusParts.filter { it.isLocked().value }.isNotEmpty()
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
    ): Bitmap? {
        // The barcode builders pass their arguments straight to the adapter and return the bitmap
        // it draws.
        return labelEditUseCase.makeBarcode1D(code, type, showText, checkDigit, height, resolution)
    }

    fun makeQRCode(code: String, size: Int, quality: LWPrintQRCode.DataCorrectQuality): Bitmap? {
        return labelEditUseCase.makeQRCode(code, size, quality)
    }

    fun makeDataMatrix(
        code: String,
        shape: LWPrintDataMatrix.ShapeType,
        prefix: LWPrintDataMatrix.PrefixType
    ): Bitmap? {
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
        isLabelLoaded.value = false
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
                            printTapeWidth.value.toDouble()
                        ),
                        isLabelDisplay = isLabelLoaded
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

    companion object {
        /** The body of setNowPageIndex's delayed page refresh, for a posted ActionRunnable. */
        fun runSetNowPageIndex(viewModel: LabelEditViewModel) = viewModel.changeLabelPartsPage()
    }

    fun navigationBack() {
        isNavigationActive.value = false
        // Removes this view model's entry from the printer status subscribers, keyed by
        // viewModelName.
        synchronized(subjectPrinterStatus) { subjectPrinterStatus.remove(viewModelName) }
    }
}
