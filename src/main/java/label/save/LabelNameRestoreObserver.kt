/*
 * Restores the label-name text field each time the lifecycle resumes. It reuses the TextFieldValue
 * last stored in the view model. Only when that value is null does it build a new one from the
 * published label name, with the cursor at the end. Other lifecycle events are ignored.
 */
package label.save

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class LabelNameRestoreObserver(
    private val textFieldValueState: MutableState<TextFieldValue>,
    private val viewModel: LabelEditViewModel,
    private val labelName: Published<String>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val previousValue = viewModel.textFieldValue.value
                // For a name of length 5, the fallback selection is TextRange(5, 5), a collapsed
                // cursor after the last character.
                val textLength = labelName.value.length
                val restoredValue = previousValue?.let { it }
                    ?: TextFieldValue(
                        labelName.value,
                        TextRange(textLength, textLength)
                    )
                textFieldValueState.value = restoredValue
            }
            else -> {}
        }
    }
}
