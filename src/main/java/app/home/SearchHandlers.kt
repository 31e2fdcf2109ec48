/*
 * The label list's search field: typing keeps the field, the view model's search text (which
 * filters the list) and its saved field value in step; focus marks search input as active; the
 * lifecycle effect registers the field's observer, gives the field focus back when search input
 * was active, and on leaving removes the observer and ends search input.
 */
package app.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.epson.labeleditorcore.viewmodel.HomeViewModel

class SearchTextChangeHandler(
    private val viewModel: HomeViewModel,
    private val textFieldState: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        textFieldState.value = value
        viewModel.searchText.value = value.text
        viewModel.textFieldValue.value = value
    }
}

class SearchFocusHandler(private val viewModel: HomeViewModel) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            viewModel.isInputSearchText.value = true
        }
    }
}

class LifecycleObserverEffect(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver,
    private val viewModel: HomeViewModel,
    private val controller: FocusRequester,
    private val focusManager: FocusManager
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        lifecycle.addObserver(observer)
        if (viewModel.isInputSearchText.value) {
            controller.requestFocus()
        }
        return object : DisposableEffectResult {
            override fun dispose() {
                lifecycle.removeObserver(observer)
                focusManager.clearFocus()
                viewModel.isInputSearchText.value = false
            }
        }
    }
}
