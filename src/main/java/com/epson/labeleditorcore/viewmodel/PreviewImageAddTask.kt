/*
 * Appends one rendered preview bitmap to the view model's image list and moves the page counter
 * forward by one.
 */
package com.epson.labeleditorcore.viewmodel

import android.graphics.Bitmap

class PreviewImageAddTask(
    private val viewModel: LabelEditViewModel,
    private val image: Bitmap,
) {
    fun invoke() {
        // The list is copied, extended and reassigned as a whole rather than changed in place.
        val tempList = viewModel.previewImages.value.toMutableList()
        tempList.add(image)
        viewModel.previewImages.value = tempList
        viewModel.nowGetPreviewImageIndex.value++
    }
}
