/*
 * A view model for a label editor that keeps the label parts, their layer order, import data,
 * preview images and a picked image as published values. When it stops, it copies that editing
 * state into ApplicationData.appSettings, clears the ApplicationData callbacks and applies the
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

class LabelEditViewModel : ViewModelBase() {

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
}
