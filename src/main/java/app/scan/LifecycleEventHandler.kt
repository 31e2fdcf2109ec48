/*
 * A lifecycle observer whose behaviour is picked by the type passed at construction. On each event
 * it casts arg1 and arg2 to the types that mode needs.
 */
package app.scan

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import com.journeyapps.barcodescanner.CompoundBarcodeView

// Shared observer: type 0 turns the torch off on pause, any other type keeps the visible entry list in sync.
class LifecycleEventHandler(
    val arg1: Any,
    val arg2: Any,
    val type: Int
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (this.type) {
            0 -> {
                // These casts run on every event, so arg1 and arg2 must have been supplied with
                // exactly the types this branch expects.
                val barcodeView = arg1 as MutableState<CompoundBarcodeView>
                val isCameraLightOn = arg2 as MutableState<Boolean>
                when (event) {
                    // Only pause does anything here; resume does not turn the torch back on, and
                    // the flag is cleared so it matches the torch being off.
                    Lifecycle.Event.ON_PAUSE -> {
                        barcodeView.value.setTorchOff()
                        isCameraLightOn.value = false
                    }
                    else -> {}
                }
            }
            else -> {
                val visibleList = arg1 as MutableList<NavBackStackEntry>
                val entry = arg2 as NavBackStackEntry
                // The contains check stops the entry from being added twice if start arrives
                // again.
                if (event == Lifecycle.Event.ON_START && !visibleList.contains(entry)) {
                    visibleList.add(entry)
                }
                // Stop removes the entry; if it is absent, the list is left unchanged.
                if (event == Lifecycle.Event.ON_STOP) {
                    visibleList.remove(entry)
                }
            }
        }
    }
}
