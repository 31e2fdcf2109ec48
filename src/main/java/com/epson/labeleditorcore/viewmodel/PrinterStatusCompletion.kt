/*
 * Applies a newly read printer status to the view model. It stores the status and marks the status
 * phase Complete. It reports the status to the caller unless ApplicationData.isTapeChanged is set,
 * then recomputes and broadcasts the connect state.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.PrinterStatus

internal suspend fun completePrinterStatus(
    status: PrinterStatus?,
    viewModel: ViewModelBase,
    receiveCompletion: (PrinterStatus?) -> Unit
) {
    AppLogger.write("${status?.connectStatus?.rawValue} ${status?.statusError?.rawValue}")
    viewModel.printerStatus = status
    viewModel.printerStatusPhase.value = PrinterStatusPhase.Complete
    if (!ApplicationData.isTapeChanged) {
        receiveCompletion(viewModel.printerStatus)
    }
    // Disconnect is the default. It becomes Connect only when printer info is stored and the
    // status carries a non-null connect status.
    viewModel.printerConnectStatus.value = PrinterConnectStatus.Disconnect
    if (ApplicationData.printerInfo != null) {
        if (status?.connectStatus != null) {
            viewModel.printerConnectStatus.value = PrinterConnectStatus.Connect
        }
    }
    viewModel.sendPrinterConnectStatus()
}
