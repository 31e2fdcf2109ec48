package app.datastore

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.lwprint.sdk.LWPrint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Job 12: the printer chosen with PrinterManager.setPrinter is saved under RegisteredPrinterName
// and read back at the next start by PreferenceStore as name, connection and serial number:
// a network printer by its Bonjour name, a Bluetooth one by its product name.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegisteredPrinterTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    private fun registered() = PreferenceStore(context).let {
        listOf(it.connectedPrinter(), it.connectedPrinterDiscoverPattern(), it.connectedPrinterSerialNumber())
    }

    @Test
    fun chosenPrinterIsReadBackAtTheNextStart() {
        PrinterManager.lwPrint = LWPrint(context)
        val found = mapOf("name" to "LW-PX800 (office)", "product" to "LW-PX800", "Serial Number" to "X123", "host" to "127.0.0.1",
            "domain" to "local.", "type" to "_pdl-datastream._tcp.local.", "port" to 9100)
        PrinterManager.setPrinter(context, PrinterInformation.build(found, Constants.DiscoverPattern.Wifi.rawValue))
        assertEquals(listOf("LW-PX800 (office)", Constants.DiscoverPattern.Wifi, "X123"), registered())
        assertEquals("9100", PrinterManager.lwPrint.printerInformation["port"])

        PrinterManager.setPrinter(context, PrinterInformation.build(found, Constants.DiscoverPattern.Bluetooth.rawValue))
        assertEquals(listOf("LW-PX800", Constants.DiscoverPattern.Bluetooth, "X123"), registered())
    }

    // A printer without its discovery data is selected but not saved; nothing saved reads as none.
    @Test
    fun printerWithoutDiscoveryDataIsNotSaved() {
        PrinterManager.lwPrint = LWPrint(context)
        PrinterManager.setPrinter(context, PrinterInformation().apply { bonjourName = "LW-600P"; discover = "Wifi" })
        assertEquals(listOf(null, null, null), registered())
        assertEquals("LW-600P", PrinterManager.printerInformation!!.bonjourName)
    }
}
