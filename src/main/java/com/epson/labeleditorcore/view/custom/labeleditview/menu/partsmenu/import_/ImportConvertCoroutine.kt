/*
 * Runs loader.scrollTo(0) and then saver.scrollToItem(0) in sequence; the second call starts only after the first
 * returns.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState

class ImportConvertCoroutine(
    private val loader: ScrollState,
    private val saver: LazyListState
) {
    suspend fun run() {
        loader.scrollTo(0)
        saver.scrollToItem(0)
    }
}
