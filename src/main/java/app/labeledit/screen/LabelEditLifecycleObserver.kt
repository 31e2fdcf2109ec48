/*
 * Forwards lifecycle events to the label edit view model. Every event is logged first. ON_START
 * calls onStart, ON_STOP calls onStop, and all other events are ignored.
 */
package app.labeledit.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import logging.AppLogger

class LabelEditLifecycleObserver(private val viewModel: LabelEditViewModel) : LifecycleEventObserver {
	override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
		AppLogger.log("#3500:$event")
		when (event) {
			Lifecycle.Event.ON_START -> viewModel.onStart()
			Lifecycle.Event.ON_STOP -> viewModel.onStop()
			else -> Unit
		}
	}
}
