/*
 * Stops a held move button's repeat when the screen stops, so no timer keeps nudging the focused
 * parts while the app is in the background: on ON_STOP it runs stopRepeat with the button's
 * timer and pointer states and its view model, which commits the steps already taken.
 */
package app.labeledit.actions

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import java.util.Timer

internal class PressTimerStopObserver(
    private val timerState: MutableState<Timer?>,
    private val pointerIdState: MutableState<Int?>,
    private val viewModel: LabelEditViewModel
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            stopRepeat(timerState, pointerIdState, viewModel)
        }
    }
}
