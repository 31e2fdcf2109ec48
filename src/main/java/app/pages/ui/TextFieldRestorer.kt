/*
 * Restores a text field's contents each time the observed lifecycle resumes. On ON_RESUME it
 * writes the view model's saved TextFieldValue into the shared state if one exists, and otherwise
 * rebuilds a value from the initial text. Every other lifecycle event is ignored.
 */
package app.pages.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class TextFieldRestorer(
    private val textFieldValueState: MutableState<TextFieldValue>,
    private val viewModel: LabelEditViewModel,
    private val text: String,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val tmp: TextFieldValue
                val stockTF = viewModel.textFieldValue.value
                // The fallback places a collapsed cursor after the last character: for "abc" the
                // range is 3..3, and for empty text it is 0..0.
                tmp = if (stockTF == null) {
                    TextFieldValue(
                        text,
                        TextRange(text.length, text.length)
                    )
                } else {
                    stockTF
                }
                textFieldValueState.value = tmp
            }

            else -> {}
        }
    }
}
