/*
 * A view model for a label editor that keeps the label parts, their layer order, import data,
 * preview images and a picked image as published values. When it stops, it copies that editing
 * state into ApplicationData.labelStateHolder, clears the ApplicationData callbacks and applies the
 * object settings unless a save has already begun. saveLocal runs the save on a background
 * coroutine and stores its job in appSettings.saveResult, which onStop reads. UI updates from that
 * coroutine are posted back to the main dispatcher. Other methods strip barcode check digits, swap
 * the import column data and store the chosen font.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import app.frame.LabelPartsAdapter
import app.print.FocusOrderEntry
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.LocalDateTime
import java.util.UUID

class LabelEditViewModel : ViewModelBase {

    // ラベル情報
    val labelPartsArray: Published<List<LabelParts>> // ラベル画像
    private var tabIndex: Int = 0 // 選択しているタブ
    /**
     * Parts in layer order; onStop writes down where each part of labelPartsArray sits in this
     * list.
     */
    private val focusedOrderLabelPartsArray: Published<List<LabelParts>> // レイヤー順位
    private val savePattern: Published<LabelSavePattern>

    // コントロールインスタンス
    private val labelEditUseCase: LabelPartsAdapter

    private var pickedImage: OptionalPublished<Bitmap?>
    private var previewImages: Published<List<Bitmap>>

    val importData: Published<ImportData>
    val columnData: OptionalPublished<ImportColumnData?>

    // ステータス
    private var tapTargetId: UUID? = null // タップ対象となる画像

    // タッチ操作
    private var gestureAnchor: Anchor? = null

    // 入力用
    var inputDateTime: LocalDateTime? = null
    private var addPartsPosition: PointF? = null // ラベル画像追加時の座標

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
                    if (addedBarcodeValue.substring(1 until addedBarcodeValue.length - 1) == barcodeValue) {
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
    fun saveLocal(saveEndAction: () -> Unit, saveErrorAction: () -> Unit) {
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
}
