/*
 * Ends search input and clears focus, so the keyboard-focused field is released.
 */
package app.home

import androidx.compose.ui.focus.FocusManager
import com.epson.labeleditorcore.viewmodel.HomeViewModel

fun searchCloseAction(viewModel: HomeViewModel, focusManager: FocusManager): () -> Unit = {
    viewModel.isInputSearchText.value = false
    focusManager.clearFocus()
}
