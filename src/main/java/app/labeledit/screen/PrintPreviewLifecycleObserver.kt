/*
 * Forwards lifecycle events to PrintPreviewViewModel. Each event is logged, ON_START calls onStart
 * and ON_STOP calls onStop, and the other events are ignored, so the view model only sees start
 * and stop.
 */
package app.labeledit.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import logging.AppLogger

class PrintPreviewLifecycleObserver(
    private val viewModel: PrintPreviewViewModel
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        AppLogger.log("#2958:$event")
        when (event) {
            Lifecycle.Event.ON_START -> viewModel.onStart()
            Lifecycle.Event.ON_STOP -> viewModel.onStop()
            else -> {}
        }
    }
}
