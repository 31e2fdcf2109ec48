/*
 * Leaves select mode and clears the isSelected flag on every label in the list.
 */
package app.home

import com.epson.labeleditorcore.viewmodel.HomeViewModel

fun deselectAllAction(viewModel: HomeViewModel): () -> Unit = {
    viewModel.isSelectMode.value = false
    viewModel.labelDataList.value.forEach { labelData ->
        labelData.isSelected.value = false
    }
}
