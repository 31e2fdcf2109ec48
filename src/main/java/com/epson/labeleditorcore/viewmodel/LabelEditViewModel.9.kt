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
import app.frame.PresetData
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
    var inputLineNumber = 0

    /**
     * These preset lists are filled once, when the view model is built, by the helper calls.
     */
    var symbolPresetArray: List<PresetData.SymbolPreset> = getSymbolPathList()
    val barcodeDataArray: List<BarcodeData> = getBarcodeData()
    val dateFormatDataArray: List<PresetData.DateFormatData> = getDateFormatArray()

}
