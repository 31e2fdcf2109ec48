/*
 * Keyboard-action handler that sets isInputLabelName to false, which FocusChangeHandler never
 * does, and then clears focus.
 */
package label.save

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ClearInputLabelAction(
    private val viewModel: LabelEditViewModel,
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        viewModel.isInputLabelName.value = false
        focusManager.clearFocus()
    }
}
