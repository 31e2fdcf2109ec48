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
    private val savePattern: Published<LabelSavePattern>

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
    private var symbolPresetArray: List<LabelPartsAdapter.PresetData>

    /** バーコードデータ配列 */
    private val barcodeDataArray: List<BarcodeData>

    /** 日時フォーマットデータ配列 */
    private val dateFormatDataArray: List<LabelPartsAdapter.DateFormatData>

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
        columnData = OptionalPublished<ImportColumnData>(null, storeKey = "COLUMN_DATA")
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
        pickedImage = OptionalPublished<Bitmap>(null, storeKey = null)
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
        framePlistArray.sortWith(PriorityComparator.comparator)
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
                    itemNames.add(String.format("${prefix}_%03d", index))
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
}
