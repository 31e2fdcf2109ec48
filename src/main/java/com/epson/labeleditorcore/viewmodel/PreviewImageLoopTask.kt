/*
 * Renders preview bitmaps for the label's pages on the calling thread, starting from the view
 * model's current page counter. It hands each bitmap, error or final reset to the main thread as a
 * separate coroutine. It stops without a reset if printing is no longer flagged, and it resets the
 * counter if the navigation link is no longer the parts preview.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PreviewImageLoopTask(
    private val viewModel: LabelEditViewModel
) {
    // Renders the remaining pages one by one; state updates are posted to the main thread.
    fun invoke() {
        // The start index is read once, so later main-thread increments from the add task do not
        // move this local; with a counter of 2 and pages of 5, pages 2, 3 and 4 are rendered.
        var pageIndex = viewModel.nowGetPreviewImageIndex.value
        val pageMaxIndex = viewModel.pages.value
        while (pageIndex < pageMaxIndex) {
            // Returning here posts no reset, so the counter keeps whatever value it last had.
            if (!ApplicationData.isLabelPrinting) return
            if (viewModel.navigationLink.value != NavigationLinks.PartsPreview) {
                CoroutineScope(Dispatchers.Main).launch {
                    PreviewImageResetTask(viewModel = viewModel).invoke()
                }
                return
            }
            try {
                val bitmap =
                    viewModel.labelEditUseCase.createTapeImage(viewModel.context, pageIndex, false)
                if (bitmap != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        PreviewImageAddTask(viewModel = viewModel, image = bitmap).invoke()
                    }
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    PreviewImageErrorTask(e, viewModel).invoke()
                }
            } finally {
                // Incrementing in finally means a page that throws or yields null is skipped,
                // never retried.
                pageIndex++
            }
        }
        // Reached only after every page from the start index has been attempted.
        CoroutineScope(Dispatchers.Main).launch {
            PreviewIndexResetTask(viewModel = viewModel).invoke()
        }
    }
}
