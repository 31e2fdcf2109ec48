/*
 * Serves as a DisposableEffect body. It adds the observer to the lifecycle, requests focus only
 * when the view model's isInputLabelName is true, and returns a RemoveLifecycleObserver built from
 * the same lifecycle and observer as the effect's disposal result.
 */
package label.save

import app.home.LifecycleObserverDisposable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class LifecycleRegistrar(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val viewModel: LabelEditViewModel,
    private val focusRequester: FocusRequester
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        lifecycle.addObserver(observer)
        when {
            viewModel.isInputLabelName.value.not() -> Unit
            else -> focusRequester.requestFocus()
        }
        return LifecycleObserverDisposable(lifecycle, observer)
    }
}
