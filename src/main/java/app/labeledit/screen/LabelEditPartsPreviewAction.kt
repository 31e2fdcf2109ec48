/*
 * Prepares the label editor and opens the parts preview: it ends the current editing focus,
 * commits object settings, and clears old preview images before navigating.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks

import java.util.ArrayList

class LabelEditPartsPreviewAction(private val viewModel: LabelEditViewModel) : () -> Unit {
    override fun invoke() {
        // A focused part is released through tapMargin; otherwise closeKeyboardAndEtc runs
        // instead.
        if (viewModel.isFocusParts.value) {
            viewModel.tapMargin()
        } else {
            viewModel.closeKeyboardAndEtc()
        }
        viewModel.setObjectSetting()
        viewModel.previewImages.value = ArrayList()
        viewModel.navigation(NavigationLinks.PartsPreview)
    }
}
