/*
 * Ties the home view model to its owner's lifecycle. Every event is logged first. On create, it
 * connects the printer; on start and stop, it forwards the event to onStart and onStop.
 */
package app.labeledit.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.HomeViewModel

class HomeLifecycleObserver(
    private val viewModel: HomeViewModel
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        AppLogger.log("#2958:$event")

        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // All three shared flags must show no refresh, pending print or printer-status
                // progress; otherwise the connection is skipped for this creation and not retried
                // here.
                if (!ApplicationData.isRefreshing && !ApplicationData.isPrintPending &&
                    !ApplicationData.printerStatusPhase.isProgress
                ) {
                    viewModel.connectPrinter()
                }
            }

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
