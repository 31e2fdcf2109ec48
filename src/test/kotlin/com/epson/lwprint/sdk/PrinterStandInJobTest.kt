package com.epson.lwprint.sdk

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.util.Collections
import java.util.EnumSet
import javax.imageio.ImageIO
import kotlin.concurrent.thread

// Jobs 12 and 37-41 against the printer stand-in (stubs/printer), run as its own process on this
// machine: the SDK finds it over mDNS, prints a one-page label and a two-copy label, feeds tape,
// and the stand-in's page images carry the label's black block. The app's print path
// (app/datastore, app/frame) is not in the build yet, so this goes through LWPrint.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterStandInJobTest {
    private val host = InetAddress.getLoopbackAddress()
    private val out = Files.createTempDirectory("standin-pages").toFile()
    private val log = Collections.synchronizedList(mutableListOf<String>())
    private lateinit var standIn: Process

    @After
    fun stop() {
        if (::standIn.isInitialized) standIn.apply { destroy() }.waitFor()
        out.deleteRecursively()
    }

    private fun startStandIn() {
        val cp = listOf("javax/jmdns/JmDNS.class", "org/slf4j/Logger.class").joinToString(File.pathSeparator) {
            ClassLoader.getSystemResource(it).path.substringAfter("file:").substringBefore("!")
        }
        standIn = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", cp,
            "stubs/printer/PrinterStandIn.java", "--out", out.path, "--bind", host.hostAddress,
            "--tape-width", "4", "--model", "LW-PX800").redirectErrorStream(true).start()
        thread(isDaemon = true) { standIn.inputStream.bufferedReader().forEachLine { log.add(it) } }
        waitFor("stand-in start") { log.any { it.startsWith("ready") } }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("timed out waiting for $what; stand-in said $log", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun findsPrintsAndFeedsOnTheStandIn() {
        startStandIn()
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The discovery binds mDNS to the Wi-Fi address; the host's Wi-Fi points at this machine.
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setInetAddress(host)
        shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        // This machine has no Wi-Fi Direct, which the discovery then skips.
        Shadow.extract<ShadowContextImpl>(context.baseContext).removeSystemService(Context.WIFI_P2P_SERVICE)

        var found: Map<String, String>? = null
        val discover = LWPrintDiscoverPrinter(listOf("_pdl-datastream._tcp.local."), null,
            EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeNetwork))
        discover.setCallback(object : LWPrintDiscoverPrinterCallback {
            override fun onFindPrinter(d: LWPrintDiscoverPrinter, info: Map<String, String>) { found = info }
            override fun onRemovePrinter(d: LWPrintDiscoverPrinter, info: Map<String, String>) {}
        })
        discover.startDiscover(context)
        waitFor("discovery") { found != null }
        discover.stopDiscover()
        assertEquals("LW-PX800", found!!["usbmdl"])
        assertEquals(host.hostAddress, found!!["host"])

        val phases = Collections.synchronizedList(mutableListOf<Int>())
        val aborts = Collections.synchronizedList(mutableListOf<Int>())
        val lwPrint = LWPrint(context)
        lwPrint.setCallback(object : LWPrintCallback {
            override fun onChangePrintOperationPhase(lwprint: LWPrint?, phase: Int) { phases.add(phase) }
            override fun onSuspendPrintOperation(lwprint: LWPrint?, c: Int, e: Int) { aborts.add(e) }
            override fun onAbortPrintOperation(lwprint: LWPrint?, c: Int, e: Int) { aborts.add(c) }
            override fun onChangeTapeFeedOperationPhase(lwprint: LWPrint?, phase: Int) { phases.add(10 + phase) }
            override fun onAbortTapeFeedOperation(lwprint: LWPrint?, c: Int, e: Int) { aborts.add(c) }
        })
        lwPrint.setPrinterInformation(found)
        assertEquals(4, lwPrint.getTapeWidthFromStatus(lwPrint.fetchPrinterStatus()))

        // A 120 x 64 label, white, with a black block at x 10-49, y 4-27.
        val label = Bitmap.createBitmap(120, 64, Bitmap.Config.ARGB_8888)
        Canvas(label).apply {
            drawColor(Color.WHITE)
            drawRect(10f, 4f, 50f, 28f, Paint().apply { color = Color.BLACK })
        }
        for (copies in listOf(1, 2)) {
            phases.clear()
            lwPrint.doPrintImage(listOf(label), hashMapOf<String, Any>("ParameterKeyTapeWidth" to 4), copies)
            waitFor("print of $copies") { phases.contains(4) }
            assertEquals(listOf(1, 2, 3, 4), phases.toList())
        }
        phases.clear()
        lwPrint.doTapeFeed(0)
        waitFor("tape feed") { phases.contains(14) }
        assertEquals(emptyList<Int>(), aborts.toList())
        assertTrue(log.toString(), log.contains("tape feed"))

        val pages = out.listFiles()!!.sorted()
        assertEquals(3, pages.size)
        for (page in pages) {
            val img = ImageIO.read(page)
            assertEquals(120, img.width)
            assertEquals(64, img.height)
            val black = (0 until 120).sumOf { x -> (0 until 64).count { y -> img.getRGB(x, y) and 0xFFFFFF == 0 } }
            assertEquals(40 * 24, black)
            assertEquals(0, img.getRGB(10, 4) and 0xFFFFFF)
            assertEquals(0, img.getRGB(49, 27) and 0xFFFFFF)
            assertEquals(0xFFFFFF, img.getRGB(50, 28) and 0xFFFFFF)
        }
    }
}
