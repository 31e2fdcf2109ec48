/*
 * Holds the label editor's state as Published values (label size, parts list, zoom, page index,
 * date picker) and reacts to user gestures on it. Batch rotation snaps every focused part and the
 * shared multi-rotation angle to a quarter-turn base, then calls stretchLabelLength. Zoom is
 * derived from the screen width and the label's length and width. Margin taps close an open text
 * field or date picker before ending edits on the parts. Images are downscaled either to a fixed
 * pixel bound or to a size measured in millimetres and converted at the print resolution.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.bitmap.scaleToFitLongSide
import app.printer.error.PrintError
import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import java.time.LocalDateTime
import java.util.UUID

class LabelEditViewModel : ViewModelBase() {
    /** 編集可能な領域のサイズ */
    private val editableLocalRect: Published<Rect>
    /**
     * Shared batch-rotation angle, snapped to the same quarter-turn bases as the parts in
     * rotateFocusParts.
     */
    private val multiRotation = Published(0.0f)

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

    /**
     * Initial size comes from the "13" entry; the non-null assertion throws during construction if
     * that key is missing.
     */
    private val labelLength = Published(labelSize["13"]!!.lengthMm)
    private val labelWidth = Published(labelSize["13"]!!.widthMm)

    private val isActiveTextField = Published(false)
    private val labelPartsArray = Published(emptyList<LabelParts>())
    private val zoomScale = Published(1f)
    private val isScaleFit = Published(true)

    private val dpi = Published(360.0)

    private val printResolution = Published(360)

    private val isActiveDatePicker = Published(false)
    var inputDateTime: LocalDateTime = LocalDateTime.now()
    private val datePickerDialog: Published<AlertDialog>

    private var isSetting = Published(false)
    private val nowPageIndex = Published(0)

    var barcodeErrorActionForCustomUtiCanceled: (() -> Unit)? = null
    var gestureAnchor: Anchor? = null

    var tapTargetId: UUID? = null
    var tabIndex = 0
    var inputLineNumber = 0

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
        removeEmptyLabelParts()
        labelPartsArray.value.forEach { it.endEdit(true) }
    }

    /** 画像の正規化（496px以内にリサイズ） */
    fun trimImage(image: Bitmap): Bitmap {
        // A 992x496 image is scaled so its long side fits 496; if scaling returns null, the
        // original image is kept.
        if (image.width > 496 || image.height > 496) {
            scaleToFitLongSide(image, Size(496F, 496F))?.let {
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
        return scaleToFitLongSide(image, Size(width, height)) ?: image
    }
}
