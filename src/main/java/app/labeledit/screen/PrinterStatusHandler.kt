/*
 * Receives a possibly null printer status as a callback, logs the class name of scope, and hands
 * the status to PrintStatusCheckAction in a coroutine on Dispatchers.Main, so view model state is
 * updated on the main thread whichever thread invoked the callback.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

import androidx.compose.foundation.layout.ColumnScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.AppLogger

class PrinterStatusHandler(
    private val scope: ColumnScope,
    private val viewModel: LabelEditViewModel
) : (PrinterStatus?) -> Unit {
    override fun invoke(status: PrinterStatus?) {
        AppLogger.debug(scope.javaClass.simpleName)
        CoroutineScope(Dispatchers.Main).launch {
            PrintStatusCheckAction(viewModel, status)()
        }
    }
}
