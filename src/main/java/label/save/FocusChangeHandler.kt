/*
 * Sets the view model's isInputLabelName to true when focus is gained. Losing focus leaves the
 * flag unchanged.
 */
package label.save

import androidx.compose.ui.focus.FocusState
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class FocusChangeHandler(
    private val viewModel: LabelEditViewModel
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        when {
            !focusState.isFocused -> return
            else -> viewModel.isInputLabelName.value = focusState.isFocused
        }
    }
}
