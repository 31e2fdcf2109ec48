/*
 * Holds an image element of a label as observable properties and keeps its shown image in step
 * with its source bitmap, dither method, threshold and size. The source bitmap sits in
 * trimmedImage; setThresholdImage scales it to the part's size in printer pixels and runs the
 * dither method over it to produce image, while symbols skip that step and show trimmedImage as it
 * is. A change of dither, or the threshold slider being released, starts that rebuild through the
 * Published callbacks. Resizing keeps height tied to width through aspectRatio, and endEdit gives
 * symbols an extra confirm step before the shared edit-end logic runs.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.geometry.Offset
import logging.AppLogger
import app.bitmap.scaleToFitLongSide
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Each constructor argument seeds one Published property, and duplicate passes them back in the
 * same order, so a new property has to be added in both places.
 */
open class ImageLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    image: Bitmap?,
    dither: DitherMethod,
    threshold: Float,
    trimmedImage: Bitmap?,
    aspectRatio: Float,
    isSymbol: Boolean,
    symbolName: String?,
    isConfirm: Boolean,
    viewModel: LabelEditViewModel,
) : LabelParts(x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, viewModel) {
    // region ImageLabelParts Properties
    val image = OptionalPublished<Bitmap>(image)
    /**
     * The callback ignores the values it receives and rebuilds image from trimmedImage using the
     * current dither and threshold.
     */
    val dither =
        Published(dither) { _, _, _ ->
            this.setThresholdImage()
        }
    /**
     * Only a differing value is rounded to a whole number, e.g. 127.6 becomes 128; ties go to the
     * even neighbour, so 126.5 becomes 126. No rebuild happens here, so a new threshold reaches
     * the image only through isSliderChanging.
     */
    val threshold =
        Published(threshold) { newValue, oldValue, self ->
            if (oldValue != newValue) {
                self.value = round(newValue.toDouble()).toFloat()
            }
            Unit
        }
    /**
     * Source bitmap that every rebuild starts from; image is derived from it and is never read
     * back into it.
     */
    val trimmedImage = OptionalPublished<Bitmap>(trimmedImage)
    /**
     * Width divided by height, used to derive height from width while resizing.
     */
    val aspectRatio = Published(aspectRatio)

    val isSymbol = Published(isSymbol)
    val symbolName = OptionalPublished<String>(symbolName)

    /**
     * Read by endEdit to decide whether a symbol still needs its confirm step.
     */
    val isConfirm = Published(isConfirm)
    /**
     * Only the change to false triggers a rebuild, so the values passed through while dragging do
     * not each run the dither.
     */
    val isSliderChanging =
        Published(false) { isChanging, _, _ ->
            /** スライダー操作終了時にthreshold指定を適用する */
            if (!isChanging) {
                this.setThresholdImage()
            }
            Unit
        }
    // endregion

    // region ImageLabelParts Methods
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        // The same Bitmap objects are handed to the copy; no new bitmaps are made here.
        return ImageLabelParts(
            x.value,
            y.value,
            width.value,
            height.value,
            isFocus.value,
            rotation.value,
            isMirrorHorizontal.value,
            isMirrorVertical.value,
            isLocked.value,
            image.value,
            dither.value,
            threshold.value,
            trimmedImage.value,
            aspectRatio.value,
            isSymbol.value,
            symbolName.value,
            isConfirm.value,
            viewModel,
        )
    }

    /**
     * A non-symbol always runs the shared end logic. An unconfirmed symbol is only marked
     * confirmed and reported to the view model on that call, and the shared end logic runs on a
     * later call.
     */
    override fun endEdit(needRemoveFocus: Boolean) {
        if (!isSymbol.value) {
            this.labelPartsEndEdit(needRemoveFocus = needRemoveFocus)
            return
        }

        // Symbolの場合、未確定なら確定状態にしてプロパティ変更を通知する
        if (!isConfirm.value) {
            isConfirm.value = true
            this.viewModel.changeProperty()
        } else {
            this.labelPartsEndEdit(needRemoveFocus = needRemoveFocus)
        }
    }

    /**
     * Only a symbol without an image counts as empty; a non-symbol never reports empty, even with
     * a null image.
     */
    override fun isEmpty(): Boolean {
        return if (!isSymbol.value) {
            false
        } else {
            this.image.value == null
        }
    }

    /**
     * The first call of a drag saves the current size into oldWidth and oldHeight and sets
     * isResize, so later calls keep the starting size. Only the horizontal drag delta is used:
     * width is set first, then height is derived from it.
     */
    override fun resizeAction(
        value: Offset,
        anchor: Anchor,
    ) {
        if (!isResize.value) {
            oldWidth.value = width.value
            oldHeight.value = height.value
            isResize.value = true
        }
        // 比率を維持して最小、最大となるようにサイズを制限する
        val delta = value.x
        val minHeight = min(1000f / aspectRatio.value, 100f)
        val minWidth = min(minHeight * aspectRatio.value, 1000f)
        val maxHeight = max(1.8f / aspectRatio.value, 1.8f)
        val maxWidth = max(maxHeight * aspectRatio.value, 1.8f)
        val oldValueWidth = width.value
        val oldValueHeight = height.value
        // Only the four corners resize; any other anchor reaches the empty branch, though
        // updatePivot still runs.
        when (anchor) {
            Anchor.TopLeading -> {
                // Leading anchors get the raw delta, while trailing anchors get the proposed new
                // width.
                leadingAnchorHorizontal(delta, maxWidth, minWidth)
                topAnchorVertical()
            }

            Anchor.TopTrailing -> {
                trailingAnchorHorizontal(width.value + delta, maxWidth, minWidth)
                topAnchorVertical()
            }

            Anchor.BottomLeading -> {
                leadingAnchorHorizontal(delta, maxWidth, minWidth)
                bottomAnchorVertical()
            }

            Anchor.BottomTrailing -> {
                trailingAnchorHorizontal(width.value + delta, maxWidth, minWidth)
                bottomAnchorVertical()
            }

            else -> {}
        }
        // Receives the size from before this step, not the one saved at the start of the drag.
        updatePivot(anchor, oldValueWidth, oldValueHeight)
    }

    /**
     * Loads a symbol asset by path, keeps a 1×1 transparent bitmap when reading fails or memory
     * runs out, and shows it undithered.
     */
    fun setSymbolImage(
        symbolName: String,
        context: Context,
    ) {
        isSymbol.value

        // 取得できなかった場合、透明1ピクセルを設定する
        var originalImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        try {
            val inputStream = context.resources.assets.open(symbolName)
            originalImage = inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            AppLogger.d(e)
        } catch (e: OutOfMemoryError) {
            System.gc()
        }

        // パスから拡張子なしのファイル名を取り出す
        trimmedImage.value = originalImage
        // image and trimmedImage end up holding the same Bitmap object.
        image.value = trimmedImage.value
        // Keeps the text after the last slash up to the first dot, e.g. "dir/a.b.png" gives "a"; a
        // path without a slash is used whole.
        this.symbolName.value =
            symbolName
                .substringAfterLast("/")
                .substringBefore(".")
    }

    fun setThresholdImage() {
        // Symbols skip scaling and dithering and show the source directly.
        if (isSymbol.value) {
            image.value =
                if (trimmedImage.value != null) {
                    trimmedImage.value
                } else {
                    // 取得できなかった場合、透明1ピクセルを設定する
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                }
            return
        }
        // The resolution is cut to a whole number before the millimetre-to-pixel conversion.
        val resolutionValue = this.viewModel.printResolution.value.toInt().toDouble()
        val printerWidth = UnitUtil.MMToPixel(this.width.value, resolutionValue).toFloat()
        val printerHeight = UnitUtil.MMToPixel(this.height.value, resolutionValue).toFloat()
        // With no source, or if scaling yields null, the method returns and the previous image
        // stays.
        val trimmedImage = trimmedImage.value ?: return
        val trimmedResized =
            trimmedImage.scaleToFitLongSide(
                targetSize = Size(printerWidth, printerHeight),
            ) ?: return
        val image =
            this.dither.value.getThresholdImage(
                image = trimmedResized,
                threshold = this.threshold.value.toInt(),
            )
        this.image.value = image
    }

    // endregion

    // region ImageLabelParts methods
    private fun bottomAnchorVertical() {
        height.value = width.value / aspectRatio.value
    }

    /**
     * y moves by the height change so that y + height stays the same, e.g. a height going from 20
     * to 15 adds 5 to y.
     */
    private fun topAnchorVertical() {
        y.value += height.value - (width.value / aspectRatio.value)
        height.value = width.value / aspectRatio.value
    }
    // endregion
}
