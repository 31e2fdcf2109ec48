/*
 * Logs every lifecycle event it receives and forwards only ON_START and ON_STOP to the language
 * view model's onStart and onStop; all other events do nothing.
 */
package app.labeledit.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.epson.labeleditorcore.viewmodel.LanguageViewModel

import logging.AppLogger

class LanguageLifecycleObserver(private val viewModel: LanguageViewModel) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        AppLogger.debug("#2958:${event}")
        when (event) {
            Lifecycle.Event.ON_START -> viewModel.onStart()
            Lifecycle.Event.ON_STOP -> viewModel.onStop()
            else -> {
            }
        }
    }
}
