/*
 * Consumes state and URI pairs from a channel until it closes, logging each one and storing it as
 * the current label state in ApplicationData before reacting to its state. UI flags change in
 * coroutines launched on the main thread, while the stored pair, the drawing flag and the readUrl
 * call run in the collecting coroutine. Start dismisses any alert and passes the state to
 * customUtiNotice; DiscardOk ends drawing, reads the URI and clears the permission and discard
 * flags; DiscardCancel ends drawing and clears the discard flag; ReadError only clears that flag.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.driver.State
import app.datastore.StateUriPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import logging.AppLogger
import app.text.getFileName

suspend fun ViewModelBase.scanUrl(
    subject: Channel<StateUriPair>,
    className: String,
    base: ViewModelBase) {
    subject.consumeEach {
        val writer = AppLogger
        // The cast throws if navigationLink holds anything other than a NavigationLinks.
        writer.write("scanUrl:" + it.state + " [" + className + "][" + (navigationLink.value as NavigationLinks).viewModelName + "][" + it.uri.path + "] ")

        ApplicationData.labelStateHolder.stateUri = it
        writer.write("scanUrl:" + it.uri.getFileName(base.context))
        val state: State? =
            ApplicationData.labelStateHolder.stateUri?.state
        if (state == null) {
            // 何も無い
        } else {
            when (state) {
                State.Start -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        dismissAlert()
                    }
                    customUtiNotice(it.state)
                }
                State.DiscardOk -> {
                    ApplicationData.isDrawing = false
                    base.readUrl(it.uri)
                    CoroutineScope(Dispatchers.Main).launch {
                        isRequestPermission.value = false
                        isDisposeLabel.value = false
                    }
                }
                State.DiscardCancel -> {
                    ApplicationData.isDrawing = false
                    CoroutineScope(Dispatchers.Main).launch {
                        isDisposeLabel.value = false
                    }
                }
                State.ReadError -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        isDisposeLabel.value = false
                    }
                }
                else -> {}
            }
        }
    }
}
