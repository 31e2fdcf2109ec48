/*
 * Timer task that bumps a shared counter, stops its timer, then retries printing through the view
 * model.
 */
package com.epson.labeleditorcore.viewmodel

import a9.l0_2
import app.text.g_2
import e5.a_2
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

internal class PrintFailureTimerTask(
    private val timer: Timer,
    private val model: PrintPreviewViewModel,
    private val count: Ref.IntRef
) : TimerTask() {
    override fun run() {
        a_2.m(g_2.b(l0_2.a)) {
            count.element++
        }
        // Cancelling the timer here prevents any further runs on it.
        timer.cancel()
        model.resumePrint(model.context)
    }
}
