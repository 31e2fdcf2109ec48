/*
 * Timer task that bumps a shared counter, stops its timer, then retries printing through the view
 * model.
 */
package com.epson.labeleditorcore.viewmodel

import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PrintFailureTimerTask(
    private val timer: Timer,
    private val model: PrintPreviewViewModel,
    private val count: Ref.IntRef
) : TimerTask() {
    override fun run() {
        CoroutineScope(Dispatchers.Default).launch {
            count.element++
        }
        // Cancelling the timer here prevents any further runs on it.
        timer.cancel()
        model.resumePrint(model.context)
    }
}
