/*
 * Handles the printer status reported after connecting to the given printer. On an IO coroutine it
 * refreshes the printer label and passes the status on to the view model. It then sets the connect
 * state to Connect or Disconnect and broadcasts that state.
 */
package com.epson.labeleditorcore.viewmodel

import kotlinx.coroutines.Dispatchers
import app.text.CoroutineScopeFactory
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import tasks.CoroutineLauncher

internal class ConnectPrinterCallback(
    private val viewModel: ViewModelBase,
    private val printer: PrinterInformation
) : (PrinterStatus?) -> Unit {
    override fun invoke(s: PrinterStatus?) {
        CoroutineLauncher.launch(CoroutineScopeFactory.create(Dispatchers.IO)) {
            if (s != null) {
                // The status is forwarded only while ApplicationData still holds printer
                // information.
                if (ApplicationData.printerInfo != null) {
                    viewModel.printerLabel.value =
                        viewModel.useCase.printerLabel()
                    viewModel.connectPrinterReceiveStatus(printer,s)
                }
            }
            AppLogger.write("${ApplicationData.printerInfo?.mdl} ${s?.connectStatus?.rawValue}")
            // Connect needs stored printer info, a status and a connect status, so a null status
            // always gives Disconnect with an empty label.
            if (ApplicationData.printerInfo != null && s != null && s.connectStatus != null) {
                viewModel.printerConnectStatus.value =
                    PrinterConnectStatus.Connect
            } else {
                viewModel.printerLabel.value = ""
                viewModel.printerConnectStatus.value =
                    PrinterConnectStatus.Disconnect
            }
            viewModel.sendPrinterConnectStatus()
        }
    }
}
