/*
 * Rewinds the view model's preview page counter to zero when invoked.
 */
package com.epson.labeleditorcore.viewmodel

class PreviewImageResetTask(
    private val viewModel: LabelEditViewModel
) {
    fun invoke() {
        viewModel.nowGetPreviewImageIndex.value = 0
    }
}
