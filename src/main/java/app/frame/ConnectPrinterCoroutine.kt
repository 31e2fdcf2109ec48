/*
 * Connects through the printer repository, logs the returned printer's mdl value and passes the
 * possibly null information to the callback.
 */
package app.frame

import logging.AppLogger
import com.epson.labeleditorcore.entity.PrinterInformation

class ConnectPrinterCoroutine(private val controller: LabelPrintController,private val callback: (PrinterInformation?)-> Unit){

    fun run() {
        controller.printerRepository.connect {
            AppLogger.logger.log(it?.mdl.toString())
            callback(it)
        }
    }
}
