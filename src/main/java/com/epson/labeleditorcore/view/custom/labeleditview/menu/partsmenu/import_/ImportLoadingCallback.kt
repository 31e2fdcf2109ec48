/*
 * Runs when import data conversion finishes: it clears the loading flag, then launches
 * ImportConvertCoroutine on the main dispatcher.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState

class ImportLoadingCallback(
    private val model: LabelEditViewModel,
    private val loader: ScrollState,
    private val saver: LazyListState
) : () -> Unit {

    override fun invoke() {
        // The flag is cleared before the launch, so the loading state ends even while the launched
        // calls are still pending.
        model.isLoading.value = false
        CoroutineScope(Dispatchers.Main).launch {
            ImportConvertCoroutine(loader, saver).run()
        }
    }
}
