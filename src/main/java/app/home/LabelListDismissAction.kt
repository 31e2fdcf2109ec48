/*
 * Closes the label list modal, but only while isTapDisable is false.
 */
package app.home

import com.epson.labeleditorcore.viewmodel.HomeViewModel

fun labelListDismissAction(viewModel: HomeViewModel): () -> Unit = {
    if (!viewModel.isTapDisable.value) {
        viewModel.isOpenedLabelListModal.value = false
    }
}
