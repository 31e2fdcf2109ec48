/*
 * When the timer fires, increments a shared counter on a background coroutine, cancels its own
 * timer and asks the view model to resume printing.
 */
package com.epson.labeleditorcore.viewmodel

import kotlinx.coroutines.Dispatchers
import app.text.CoroutineScopeFactory
import tasks.CoroutineLauncher
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

internal class PrintFailureTimerTask(
    private val timer: Timer,
    private val viewModel: ViewModelBase,
    private val count: Ref.IntRef
) : TimerTask() {
    override fun run() {
        // The increment runs asynchronously, so it can land after resumePrint has started.
        CoroutineLauncher.launch(CoroutineScopeFactory.create(Dispatchers.Default)) {
            count.element++
        }
        timer.cancel()
        viewModel.resumePrint(viewModel.context)
    }
}
