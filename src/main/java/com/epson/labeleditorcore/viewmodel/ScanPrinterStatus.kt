/*
 * Consumes printer connection statuses from a channel until it closes, applying each one on the
 * main thread: a connect reads the printer label from context's use case and starts label setting
 * if it is not already on, while any other status clears the label.
 */
package com.epson.labeleditorcore.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import logging.AppLogger

suspend fun ViewModelBase.scanPrinterStatus(subject: Channel<PrinterConnectStatus>, context: ViewModelBase) {
    subject.consumeEach {
        CoroutineScope(Dispatchers.Main).launch {
            // Logs the previous status, before it is replaced.
            AppLogger.write(printerConnectStatus.value.toString())
            printerConnectStatus.value = it
            if (printerConnectStatus.value == PrinterConnectStatus.Connect) {
                printerLabel.value = context.useCase.printerLabel()
                if(!isLabelSetting.value){
                    labelSetting(true)
                }
            } else {
                printerLabel.value = ""
            }
        }
    }
}
