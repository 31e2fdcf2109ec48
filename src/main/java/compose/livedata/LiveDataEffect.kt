/*
 * Supplies the body of a DisposableEffect. It builds an Observer that copies each value into a
 * Compose state and registers it on the LiveData for the owner's lifecycle. It then returns a
 * result that removes that same observer from the data.
 */
package compose.livedata

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class LiveDataEffect(
    private val data: LiveData<Any?>,
    private val owner: LifecycleOwner,
    private val state: MutableState<Any?>,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = Observer<Any?> { state.value = it }
        data.observe(
            owner,
            observer
        )
        return scope.onDispose { data.removeObserver(observer) }
    }
}
