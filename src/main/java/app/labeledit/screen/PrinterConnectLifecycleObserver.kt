/*
 * Forwards the owner's start and stop events to the printer-connect view model as onStart and
 * onStop, and ignores every other lifecycle event.
 */
package app.labeledit.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel

class PrinterConnectLifecycleObserver(
    private val viewModel: PrinterConnectViewModel
) : LifecycleEventObserver {
    /**
     * Called by the lifecycle for each event the owner passes through.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                viewModel.onStart()
            }

            Lifecycle.Event.ON_STOP -> {
                viewModel.onStop()
            }

            else -> {}
        }
    }
}
