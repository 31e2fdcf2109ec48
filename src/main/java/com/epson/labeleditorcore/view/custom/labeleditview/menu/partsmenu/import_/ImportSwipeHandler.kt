/*
 * Installs a tap handler for the import grid that maps the tapped x position to a column index and
 * toggles viewModel.importSelectColumn. Taps are ignored unless multi-column mode is on and there
 * is data.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import app.text.pxToDp
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlin.math.ceil

suspend fun PointerInputScope.ImportSwipeHandler(
    multiColumnEnabled: Boolean,
    attributeList: List<List<String>>,
    context: Context,
    startOffset: Float,
    currentWidth: Float,
    splitWidth: Float,
    viewModel: LabelEditViewModel
) {
    // Toggles the selection of the column under the tapped position
    detectTapGestures { offset: Offset ->
        if (multiColumnEnabled && attributeList.isNotEmpty()) {
            val toDp: Float = pxToDp(offset.x, context)
            // Example: startOffset 40, currentWidth 1, splitWidth 99 give a stride of 100; a tap
            // at 150dp gives 1.1, which rounds up to 2.
            val anotherIndex: Int = ceil(((toDp - startOffset) / (currentWidth + splitWidth))).toInt()
            // Tapping the column that is already selected sets the value back to 0.
            viewModel.importSelectColumn.value = if (viewModel.importSelectColumn.value == anotherIndex) 0 else anotherIndex
        }
    }
}
