/*
 * Links a lifecycle owner to LicenseViewModel. Every lifecycle event is logged, ON_START and
 * ON_STOP are forwarded to the view model's onStart and onStop, and all other events are ignored.
 */
package app.labeledit.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.viewmodel.LicenseViewModel
import logging.AppLogger

class LicenseLifecycleObserver(
    private val viewModel: LicenseViewModel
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
