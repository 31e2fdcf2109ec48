package app.datastore

import android.content.Context
import com.epson.labeleditorcore.application.Constants
import java.util.TimerTask

/**
 * Run once, a while after the search at start: if the printer saved under RegisteredPrinterName
 * ("name,connection,serial", as PrinterManager.setPrinter writes it) has been found, it becomes
 * the connected printer again and the repository hears of it through connectPrinter.
 */
class StartupPrinterSearchTask(private val context: Context) : TimerTask() {
    override fun run() {
        val saved = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
            .getString("RegisteredPrinterName", null)?.split(",") ?: return
        if (saved.size < 3) return
        val printer = PrinterManager.discoveredPrinters.toList().firstOrNull {
            val name = if (it.discover == Constants.DiscoverPattern.Bluetooth.rawValue) it.product else it.bonjourName
            name == saved[0] && it.discover == saved[1] && "${it.serialNumber}" == saved[2]
        } ?: return
        PrinterManager.setPrinter(context, printer)
        PrinterManager.printManagerInterface.connectPrinter(printer)
    }
}
