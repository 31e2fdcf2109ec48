/*
 * Compose disposal result: when the changed flag is set, it writes the held value to the start-row
 * publisher and resets the text field to show that number.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.epson.labeleditorcore.common.util.Published
import kotlin.jvm.internal.Ref

class RowNumberDisposable(
    private val changed: Ref.BooleanRef,
    private val startRow: Published<Int>,
    private val value: Int,
    private val output: MutableState<TextFieldValue>
) : DisposableEffectResult {
    override fun dispose() {
        if (changed.element) {
            startRow.value = value
            // The selection collapses to the end of the text; for example, value 12 gives the text
            // "12" with the cursor at index 2. Nothing happens when changed.element is false.
            output.value = TextFieldValue(
                value.toString(),
                TextRange(value.toString().length, value.toString().length)
            )
        }
    }
}
