package app.datastore

import java.util.TimerTask

/** Run every 500 ms while a job prints: passes the page being printed on to the repository. */
class PrintPageMonitorTask : TimerTask() {
    override fun run() {
        val page = PrinterManager.lwPrint.getPageNumberOfPrinting()
        if (page > 0) {
            PrinterManager.printManagerInterface.pageNumberOfPrinting(page)
        }
    }
}
