/*
 * Holds printer state: a LabelPrinterRepository wrapping the given or a new PrintManagerService,
 * and a DiscoverFlow of printer lists made by TextUtils2.createChannel.
 */
package app.frame

import android.content.Context
import app.datastore.LabelPrinterRepository
import kotlinx.coroutines.channels.Channel
import channels.DiscoverFlow
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.repository.PrinterRepository
import com.epson.labeleditorcore.service.PrintManagerService

class PrinterListStore(
    val context: Context,
    service: PrintManagerService = PrintManagerService()
) {
    val printerRepository: PrinterRepository = LabelPrinterRepository(service)
    /**
     * Declared var, so callers can swap in another channel after construction.
     */
    var printers: DiscoverFlow<List<PrinterInformation>> = Channel<List<PrinterInformation>>(-1)
}
