package com.epson.lwprint.sdk

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections
import kotlin.concurrent.thread

// Job 43: a print job runs through LWPrint and PrintController to a port-9100 printer: UDP status
// and access, then job setup, one raster row per dot column, form feed and end of job over TCP.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LWPrintPort9100Test {
    // The SDK always uses port 9100, so each run listens on its own loopback address; runs in
    // parallel on one machine then do not meet.
    private val local = InetAddress.getByAddress(byteArrayOf(127) + kotlin.random.Random.nextBytes(2) + byteArrayOf(2))
    private val commands = Collections.synchronizedList(mutableListOf<Int>())
    private val accessFlags = Collections.synchronizedList(mutableListOf<Int>())
    private val tcp = ByteArrayOutputStream()
    @Volatile private var jobEnded = false
    @Volatile private var statusAfterEnd = 0

    /** Answers each request as CommandFilter's protocol comment says: idle, tape code 4, no error. */
    private fun udpPrinter(socket: DatagramSocket) = thread(isDaemon = true) {
        val buf = ByteArray(256)
        while (!socket.isClosed) {
            val p = DatagramPacket(buf, buf.size)
            try { socket.receive(p) } catch (e: Exception) { break }
            val cmd = ((buf[0].toInt() and 0xFF) shl 8) or (buf[1].toInt() and 0xFF)
            commands.add(cmd)
            accessFlags.add(buf[2].toInt())
            val reply = buf.copyOf(32 + 64)
            java.util.Arrays.fill(reply, 32, reply.size, 0)
            if (cmd == 0x100) reply[32] = 0x10
            if (cmd == 1) {
                reply[34] = 4
                if (jobEnded && statusAfterEnd++ == 0) { reply[32] = 1; reply[41] = 1 }
            }
            socket.send(DatagramPacket(reply, reply.size, p.socketAddress))
        }
    }

    @Test
    fun printsOneImageOverPort9100() {
        val udp = DatagramSocket(9100, local)
        val server = ServerSocket(9100, 1, local)
        udpPrinter(udp)
        thread(isDaemon = true) {
            server.accept().use { s ->
                val input = s.getInputStream()
                val b = ByteArray(4096)
                while (true) {
                    val n = input.read(b)
                    if (n < 0) break
                    synchronized(tcp) { tcp.write(b, 0, n) }
                    val all = synchronized(tcp) { tcp.toByteArray() }
                    if (all.size >= 6 && all.copyOfRange(all.size - 6, all.size).contentEquals(END)) jobEnded = true
                }
            }
        }
        val phases = Collections.synchronizedList(mutableListOf<Int>())
        val aborts = Collections.synchronizedList(mutableListOf<Int>())
        val lwPrint = LWPrint(ApplicationProvider.getApplicationContext())
        lwPrint.setCallback(object : LWPrintCallback {
            override fun onChangePrintOperationPhase(lwprint: LWPrint?, phase: Int) { phases.add(phase) }
            override fun onSuspendPrintOperation(lwprint: LWPrint?, c: Int, e: Int) { aborts.add(e) }
            override fun onAbortPrintOperation(lwprint: LWPrint?, c: Int, e: Int) { aborts.add(c) }
            override fun onChangeTapeFeedOperationPhase(lwprint: LWPrint?, phase: Int) {}
            override fun onAbortTapeFeedOperation(lwprint: LWPrint?, c: Int, e: Int) {}
        })
        lwPrint.setPrinterInformation(mapOf("name" to "stand-in", "host" to local.hostAddress, "domain" to "local.",
            "type" to "_pdl-datastream._tcp.local.", "usbmdl" to "LW-Z5000"))
        assertEquals(4, lwPrint.getTapeWidthFromStatus(lwPrint.fetchPrinterStatus()))

        val image = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888)
        lwPrint.doPrintImage(listOf(image), hashMapOf<String, Any>("ParameterKeyTapeWidth" to 4), 1)
        val deadline = System.currentTimeMillis() + 30000
        while (!phases.contains(4) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // A status asked after the print goes out as from a printer whose access was released.
        lwPrint.fetchPrinterStatus()
        assertEquals(0, accessFlags.last())
        udp.close()
        server.close()

        assertEquals(listOf(1, 2, 3, 4), phases.toList())
        assertEquals(emptyList<Int>(), aborts.toList())
        assertTrue(commands.containsAll(listOf(1, 2, 4, 0x100, 0x101, 3)))
        val sent = synchronized(tcp) { tcp.toByteArray() }
        // Job frame 'J' (15 bytes), page frame 'L' (15 bytes) for 20 rows of 12 bits, 20 rows of
        // header and 2 bytes, form feed, end of job.
        assertEquals('J'.code, sent[3].toInt())
        assertEquals('L'.code, sent[18].toInt())
        assertArrayEquals(byteArrayOf(0x1B, 0x2E, 0, 0, 0, 1, 12, 0), sent.copyOfRange(30, 38))
        assertEquals(30 + 20 * 10 + 1 + 6, sent.size)
        assertEquals(0x0C.toByte(), sent[sent.size - 7])
    }

    private companion object {
        val END = byteArrayOf(0x1B, 0x7B, 0x03, 0x40, 0x40, 0x7D)
    }
}
