/*
 * Lifecycle observer that sets a keyboard state held by its caller to Resume whenever the
 * lifecycle owner resumes, and ignores every other lifecycle event.
 */
package app.pages.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.view.custom.labeleditview.common.KeyBoardState

class KeyboardStateObserver(
    private val keyboardState: MutableState<KeyBoardState>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Compose recomposes whatever reads this caller-owned state; the caller decides
                // when Resume is later replaced.
                keyboardState.value = KeyBoardState.Resume
            }

            else -> {}
        }
    }
}
