/*
 * Closes the label list modal whatever the value of isTapDisable.
 */
package app.home

import com.epson.labeleditorcore.viewmodel.HomeViewModel

fun closeLabelListModalAction(viewModel: HomeViewModel): () -> Unit = {
    viewModel.isOpenedLabelListModal.value = false
}
