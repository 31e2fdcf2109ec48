/*
 * Clears the saved custom UTI notice, then emits this action's state/URI pair to the font state
 * flow registered under className. Nothing is emitted if no flow is registered. The emit call
 * suspends, so invoke is a suspend function.
 */
package com.epson.labeleditorcore.viewmodel

import app.datastore.StateUriPair
import com.epson.labeleditorcore.ApplicationData
import kotlinx.coroutines.CoroutineScope
import logging.AppLogger

internal class SendCustomUtiStateAction(private val className: String, private val stateUri: StateUriPair) {

    suspend operator fun invoke(scope: CoroutineScope) {
        ApplicationData.labelStateHolder.customUtiNoticeSaved = null
        // A missing key yields null, and the safe call below then skips the send.
        val stateUriFlow = ApplicationData.fontStateMap[className]
        stateUriFlow?.send(stateUri)
        AppLogger.log("###   ApplicationData.labelStateHolder.customUtiNoticeSaved:${ApplicationData.labelStateHolder.customUtiNoticeSaved}   ###")
    }
}
