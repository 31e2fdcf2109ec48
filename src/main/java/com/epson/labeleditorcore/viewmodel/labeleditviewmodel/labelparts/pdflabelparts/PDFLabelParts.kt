/*
 * Holds a multi-page document as an image part that shows one page bitmap at a time. The pages
 * live in a Published list. changePage picks a page by the view model's current page index and
 * stores it as the trimmed image. It then resizes the part to that page's shape and rebuilds the
 * threshold image with the inherited setThresholdImage.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts

import android.graphics.Bitmap

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts

class PDFLabelParts(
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
    images: List<Bitmap>,
    val sources: List<String>,
    viewModel: LabelEditViewModel
) : ImageLabelParts(x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, image, dither, threshold, trimmedImage, aspectRatio, isSymbol, "", true, viewModel) {

    /**
     * All page bitmaps in order; changePage indexes it with nowPageIndex, so that index must stay
     * within its size.
     */
    val images: Published<List<Bitmap>>

    init {
        this.images = Published(images)
    }

    // Shows the current page and fits the size to its aspect ratio within the size limits
    fun changePage() {
        this.trimmedImage.value = this.images.value[viewModel.nowPageIndex.value]
        this.aspectRatio.value = this.trimmedImage.value!!.width.toFloat() / this.trimmedImage.value!!.height.toFloat()
        val maxWidth = 1000.0f
        val minLengthLimit = 1.8f
        // Despite its name, minWidth caps the height at the smaller of 100 and the height giving
        // width 1000, and maxWidth1 is the width at that cap; for ratio 2 they are 100 and 200.
        val minWidth = Math.min(maxWidth / this.aspectRatio.value, 100.0f)
        val maxWidth1 = Math.min(minWidth * this.aspectRatio.value, maxWidth)
        // Both sides must be at least 1.8; for ratio 2, minHeight is max(0.9, 1.8) = 1.8 and
        // minWidth1 is 3.6.
        val minHeight = Math.max(minLengthLimit / this.aspectRatio.value, minLengthLimit)
        val minWidth1 = Math.max(minHeight * this.aspectRatio.value, minLengthLimit)
        // Width is the old height times the new ratio, clamped, and height follows from it, so
        // height is kept unless a limit bites; ratio 2 with height 150 gives 200 by 100.
        this.width.value = Math.max(Math.min(this.height.value * this.aspectRatio.value, maxWidth1), minWidth1)
        this.height.value = this.width.value / this.aspectRatio.value
        setThresholdImage()
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return PDFLabelParts(
            this.x.value,
            this.y.value,
            this.width.value,
            this.height.value,
            this.isFocus.value,
            this.rotation.value,
            this.isMirrorHorizontal.value,
            this.isMirrorVertical.value,
            this.isLocked.value,
            this.image.value,
            this.dither.value,
            this.threshold.value,
            this.trimmedImage.value,
            this.aspectRatio.value,
            this.isSymbol.value,
            this.images.value,
            this.sources,
            viewModel
        )
    }
}
