/*
 * Sets the preview page counter back to zero when invoked.
 */
package com.epson.labeleditorcore.viewmodel

class PreviewIndexResetTask(
    private val viewModel: LabelEditViewModel
) {
    fun invoke() {
        viewModel.nowGetPreviewImageIndex.value = 0
    }
}
