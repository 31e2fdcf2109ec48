/*
 * Lifecycle observer that reports a return to the foreground through a shared Compose state. Only
 * ON_RESUME is acted on, setting keyboardState to KeyBoardState.Resume. Every other event leaves
 * the state untouched, so nothing here resets it.
 */
package printpreview

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.view.custom.labeleditview.common.KeyBoardState

class KeyboardStateObserver(val keyboardState: MutableState<KeyBoardState>) :
    LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                keyboardState.value = KeyBoardState.Resume
            }

            else -> {
                // other events are ignored
            }
        }
    }

}
