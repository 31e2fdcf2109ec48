/*
 * Holds the label editor's screen state as observable Published values: label size and margins,
 * open-dialog flags, canvas geometry, import settings, undo/redo and preview pages. Edits to parts
 * go through changeProperty, which runs the change and then corrects positions, updates the next
 * add position and records history. backHandler closes one open UI state per back press, in a
 * fixed priority order. copyFocusParts duplicates the current selection. The geometry helpers
 * build rotated Rects, and getPreviewImage polls on the main looper until every preview page
 * exists.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Handler
import android.os.Looper

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.usecase.BarcodeData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts

import app.printer.error.PrintError
import app.frame.FrameData
import app.frame.LabelPartsAdapter
import java.time.LocalDateTime
import java.util.UUID

/**
 * Nearly every field is a Published or OptionalPublished holder, so views can watch a value while
 * this class swaps it; many flags read here, such as isDisposeLabel and applicationError, come
 * from ViewModelBase.
 */
class LabelEditViewModel: ViewModelBase() {
    /// ラベルの長さ
    val labelLength: Published<Float> = Published(0.0f)

    /// ひとつ前のラベルの長さ
    val oldLabelLength: Published<Float> = Published(0.0f)

    /// ラベルの幅
    val labelWidth: Published<Float> = Published(0.0f)

    /// ラベルの上端マージン
    val labelTopMargin: Published<Float> = Published(0.0f)

    /// ラベルの下端マージン
    val labelBottomMargin: Published<Float> = Published(0.0f)

    /// 水平方向マージン
    val horizontalLabelMargin: Published<Float> = Published(0.0f)

    /// テキスト編集可能フラグ
    val isActiveTextField: Published<Boolean> = Published(false)

    /// フォント選択メニューを開いているかどうかのフラグ
    val isActiveFontSelectMenu: Published<Boolean> = Published(false)

    /// テキストフィールド押下後の入力完了判定フラグ
    val isTextConfirm: Published<Boolean> = Published(false)

    /// 選択済みラベルのロックの有無
    val isLockedParts: Published<Boolean> = Published(false)

    /// バーコード1次元タイプ選択ダイアログを開いているかのフラグ
    val isBarcode1dTypeSelect: Published<Boolean> = Published(false)

    /// バーコード2次元タイプ選択ダイアログを開いているかのフラグ
    val isBarcode2dTypeSelect: Published<Boolean> = Published(false)

    /// インポートラベルメニューを開いているかのフラグ
    val isOpenImportMenu: Published<Boolean> = Published(false)

    /// ファイル選択を開いているかのフラグ
    val isImportSelect: Published<Boolean> = Published(false)

    /// インポートラベルのタイプ選択ダイアログを開いているかのフラグ
    val isImportTypeSelect: Published<Boolean> = Published(false)

    /**
     * Every part placed on the label; which parts are selected depends on each part's isFocus
     * flag, not on membership in focusedOrderLabelPartsArray.
     */
    val labelPartsArray: Published<List<LabelParts>> = Published(listOf())


    /**
     * Starts empty (null) until column data is supplied.
     */
    val columnData: OptionalPublished<ImportColumnData> = OptionalPublished(null)

    /**
     * backHandler swaps in a fresh ImportData when the current one reports hasData, which throws
     * away the loaded import.
     */
    val importData: Published<ImportData> = Published(ImportData())

    /**
     * The column, start row and row count used for importing all start at 1.
     */
    val importSelectColumn: Published<Int> = Published(1)

    val importStartRow: Published<Int> = Published(1)

    val importRows: Published<Int> = Published(1)

    val inputImportDefaultValue: Published<Int> = Published(0)

    /// 編集キャンバスのズーム値
    val zoomScale: Published<Float> = Published(0f)

    /// 編集キャンバスのスケール係数
    val scaleValue: Published<Float> = Published(0f)

    /**
     * Default vertical offset of the edit canvas, kept apart from the live editCanvasOffsetY.
     */
    val editCanvasDefaultOffsetY: Published<Float> = Published(0.0f)

    /// 編集キャンバスのオフセット値のX
    val editCanvasOffsetX: Published<Float> = Published(0.0f)

    /// 編集キャンバスのオフセット値のY
    val editCanvasOffsetY: Published<Float> = Published(0.0f)

    /// 画像編集画面の画面表示と切り取り画像のサイズ比率
    val galdeRioScaleValue: Published<Float> = Published(0.0f)

    /// ラベルパーツ枠のRect
    val labelPartsRect: Published<Rect> = Published(Rect.zero)

    /// プリントできる領域のローカル座標系Rect
    val printableLocalRect: Published<Rect> = Published(Rect.zero)

    /// プリントできる領域のグローバル座標系Rect
    val printableGlobalRect: Published<Rect> = Published(Rect.zero)

    /// パーツ編集可能な領域ローカル座標系Rect
    val editableLocalRect: Published<Rect> = Published(Rect.zero)

    /// パーツ編集可能な領域グローバル座標系Rect
    val editableGlobalRect: Published<Rect> = Published(Rect.zero)

    val lineTextRect: Published<Rect> = Published(Rect.zero)

    /// バウンディングボックス回転用Rotation
    val multiRotation: Published<Float> = Published(0.0f)

    /// 出力ファイルの選択中かどうかのフラグ
    val isPDFSelect: Published<Boolean> = Published(false)

    /// スライダーのドラッグの有無
    val isSliderChanging: Published<Boolean> = Published(false)

    /// パーツのサイズ変更の有無
    val isPartsSizeChanging: Published<Boolean> = Published(false)

    /// パーツのドラッグ有無
    var isPartsDragging: Published<Boolean> = Published(false)

    /// キャンバスのダブルタップ検出フラグ
    val canDoubleTap: Published<Boolean> = Published(true)

    /// 要素がある場合は エディタ表示高さを短くする判定のフラグ
    var isShrinkLabelLength: Published<Boolean> = Published(false)

    /// テキスト入力中のフラグ
    val isInputText: Published<Boolean> = Published(false)

    /// フォーカスしている要素があればtrue
    private val isFocusParts: Published<Boolean> = Published(false)

    /// 複数選択のフォーカスモードのフラグ
    private val isMultiFocusMode: Published<Boolean> = Published(false)

    /**
     * Starts true, meaning adding scroll is allowed until something turns it off.
     */
    val canAddScroll: Published<Boolean> = Published(true)

    /// 単位変換で使用する
    val dpi: Published<Double> = Published(0.0)

    /**
     * Kept apart from dpi, which is the value getAddPartsPositionY passes to pixel/mm conversion.
     */
    val printResolution: Published<Int> = Published(360)

    /// 日時選択カレンダー表示
    val isActiveDatePicker: Published<Boolean> = Published(false)

    /**
     * Stays null until a date or time has been entered.
     */
    var inputDateTime: LocalDateTime? = null

    /// 時間選択ピッカー表示
    var isActiveTimePicker: Published<Boolean> = Published(false)

    /// DatePickerDialog
    val datePickerDialog: Published<AlertDialog?> = Published(null)

    /// カメラのライトがONかOFFかを管理するフラグ (false:OFF true:ON)
    val isCameraLightOn: Published<Boolean> = Published(false)

    /// 画像編集で使用する矩形
    val galdeRioRect: Published<Rect> = Published(Rect.zero)

    /// 画像編集画面で表示されている画像サイズ
    var galdeRioShowSize: Published<Size> = Published(Size.zero)
        /**
         * Only the reference is private; other code can still change galdeRioShowSize.value, only
         * not replace the holder.
         */
        private set

    /// 画像編集で選択した画像
    var pickedImage: OptionalPublished<Bitmap> = OptionalPublished(null)
        /**
         * Same rule as above: backHandler clears pickedImage through its value while the holder
         * itself stays fixed.
         */
        private set

    /// 選択画像判定フラグ
    var isImageSelect: Published<Boolean> = Published(false)

    /// キャンバス画面の非表示
    val isDismiss: Published<Boolean> = Published(false)

    /**
     * Read by backHandler, where it is closed, and by checkCanShowPopup, where it counts as an
     * active state.
     */
    private val isLabelSave: Published<Boolean> = Published(false)

    /// 保存完了アラート判定用のフラグ
    private val isLabelSaved: Published<Boolean> = Published(false)

    /// 編集中のラベルの名称
    val labelName: Published<String> = Published("")

    val defaultLabelName: Published<String> = Published("")

    /// 選択した順番で管理しているラベルパーツの配列
    val focusedOrderLabelPartsArray: Published<List<LabelParts>> = Published(arrayListOf())

    /// プレビューデータ
    var previewImages: Published<List<Bitmap>> = Published(listOf())

    /// 現在どのプレビューページを表示しているかのフラグ
    val nowPageIndex: Published<Int> = Published(0)

    /// プレビューのページ数
    val pages: Published<Int> = Published(0)

    /// 1/2などのpagesに対応したテキスト
    var pagesText: Published<String> = Published("")

    /// Undoフラグ
    var canUndo: Published<Boolean> = Published(false)

    /// Redoフラグ
    var canRedo: Published<Boolean> = Published(false)

    /// フレーム用のデータ
    val frameDataArray: Published<List<FrameData>> = Published(listOf())

    /// テキスト編集中の選択タブの管理用
    var tabIndex: Int = 0

    /**
     * A new edit starts in SaveAs mode.
     */
    val savePattern: Published<LabelSavePattern> = Published(LabelSavePattern.SaveAs)

    /// 画像の輝度調整の閾値
    var threshold = 0

    /**
     * Snapping patterns are null while no snapping applies.
     */
    var adsorptionVerticalPattern: AdsorptionVerticalPattern? = null
    var adsorptionHorizontalPattern: AdsorptionHorizontalPattern? = null
    /**
     * The anchor grabbed by the current gesture; null when no gesture is running.
     */
    var gestureAnchor: Anchor? = null
    var trimmedImage: Bitmap? = null
    var inputLineNumber = 0

    /**
     * These preset lists are filled once, when the view model is built, by the helper calls.
     */
    var symbolPresetArray: List<LabelPartsAdapter.PresetData> = getSymbolPathList()
    val barcodeDataArray: List<BarcodeData> = getBarcodeData()
    val dateFormatDataArray: List<LabelPartsAdapter.DateFormatData> = getDateFormatArray()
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
        val parts = this.getFocusParts()?.get(0)
        if (parts !is ImportLabelParts) {
            this.isActiveTextField.value = true
        } else {
            this.changeProperty()
        }
    }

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
    fun createObjectGlobalRect(size: IntSize, offsetWindow: Offset, offsetRoot: Offset, rotation: Float): Rect {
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
    fun createObjectLocalRect(size: androidx.compose.ui.geometry.Size, rotation: Float): Rect {
        return Rect(
            left = 0f,
            top = 0f,
            right = size.width,
            bottom = size.height
        ).rotateRect(-rotation)
    }

    /**
     * Only forwards the state to the shared ApplicationData instance.
     */
    override fun customUtiNotice(state: State) {
        ApplicationData.sharedInstance.customUtiNoticeRefreshed(state)
    }

    /**
     * Only forwards to the shared ApplicationData instance.
     */
    override fun dismissAlert() {
        ApplicationData.sharedInstance.dismissAlertRefreshed()
    }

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
    fun getFocusParts(): List<LabelParts>? {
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

}
