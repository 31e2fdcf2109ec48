package app.datastore

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.entity.TapeKind
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Jobs 6 and 17: with no printer connected, the printable height of a new label comes from the
// default printer of the tape (DefaultPrinter_Retriever), that model's DPI and number
// (DiscoverPrinter_Retriever) and LWPrintProductInformation.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrintableSizeTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun printableSizeFromTheDefaultPrinterOfTheTape() {
        PrinterManager.printerInformation = null
        // 12 mm tape: LW-600P at 180 dpi, 9 mm printable; 36 mm: LW-1000P at 360 dpi, 30 mm;
        // 24 mm cable: LW-Z5000 at 360 dpi, 18 mm.
        assertEquals(64 to 180, PrinterManager.getPrintableSize(context, 12.0, TapeKind.tape))
        assertEquals(425 to 360, PrinterManager.getPrintableSize(context, 36.0, TapeKind.tape))
        assertEquals(255 to 360, PrinterManager.getPrintableSize(context, 24.0, TapeKind.cable))
    }

    // A tape that no default printer takes is an error, not a size of zero.
    @Test
    fun tapeWithoutDefaultPrinterIsAnError() {
        PrinterManager.printerInformation = null
        try {
            PrinterManager.getPrintableSize(context, 12.0, TapeKind.cable)
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("Check DiscoverPrinter_Retriever DefaultPrinter_Retriever", e.message)
        }
    }
}
