/*
 * Supplies the body of a DisposableEffect. It builds a LiveDataObserver around a Compose state and
 * registers it on the LiveData for the owner's lifecycle. It then returns a LiveDataDisposable
 * that holds that same data and observer.
 */
package compose.livedata

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

class LiveDataEffect(
    private val data: LiveData<Any?>,
    private val owner: LifecycleOwner,
    private val state: MutableState<Any?>,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = LiveDataObserver(state)
        data.observe(
            owner,
            observer
        )
        return LiveDataDisposable(data, observer)
    }
}
