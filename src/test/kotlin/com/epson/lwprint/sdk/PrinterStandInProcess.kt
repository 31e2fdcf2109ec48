package com.epson.lwprint.sdk

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Collections
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowWifiInfo

// The printer stand-in of stubs/printer, run as its own process on this machine (a 12 mm tape
// loaded, its pages written to out), with the host's Wi-Fi pointed at this machine: the app's
// discovery binds mDNS to the Wi-Fi address, and skips Wi-Fi Direct, which this machine lacks.
class PrinterStandInProcess(out: File, context: Application) {
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val process: Process

    init {
        val cp = listOf("javax/jmdns/JmDNS.class", "org/slf4j/Logger.class").joinToString(File.pathSeparator) {
            ClassLoader.getSystemResource(it).path.substringAfter("file:").substringBefore("!")
        }
        val host = InetAddress.getLoopbackAddress()
        process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", cp,
            "stubs/printer/PrinterStandIn.java", "--out", out.path, "--bind", host.hostAddress,
            "--tape-width", "4", "--model", "LW-PX800").redirectErrorStream(true).start()
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { log.add(it) } }
        val deadline = System.currentTimeMillis() + 30000
        while (log.none { it.startsWith("ready") }) {
            assertTrue("timed out waiting for the stand-in; it said $log", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setInetAddress(host)
        shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        Shadow.extract<ShadowContextImpl>(context.baseContext).removeSystemService(Context.WIFI_P2P_SERVICE)
    }

    /** A text command to the stand-in's UDP port: "interrupt ER PAGES" or "clear". */
    fun send(command: String) = DatagramSocket().use {
        it.send(DatagramPacket(command.toByteArray(), command.length, InetAddress.getLoopbackAddress(), 9100))
    }

    fun stop() {
        process.destroy()
        process.waitFor()
    }
}
