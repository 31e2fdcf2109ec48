/*
 * Binds to PrintManagerService as soon as the activity is created and unbinds on destroy, handing
 * the connected service to subclasses through onPrintServiceBound and onPrintServiceUnbound. On
 * connect, the service is read from a static field on the binder class, kept in printService and
 * also published to ApplicationData for other code. The other lifecycle overrides only log.
 */
package app.print

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.service.PrintManagerService

abstract class PrintServiceActivity : BaseActivity() {
    var printService: PrintManagerService? = null
    var bound = false

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast throws ClassCastException for any other binder type; the service itself is
            // then read from the binder class, not from this instance.
            service as PrintManagerService.PrintManagerBinder
            printService = PrintManagerService.PrintManagerBinder.instance

            printService?.let {
                ApplicationData.printManagerService = it
                onPrintServiceBound(it)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // The subclass is notified with the old reference before the field is cleared.
            printService?.let { onPrintServiceUnbound(it) }
            printService = null
        }
    }

    abstract fun onPrintServiceBound(service: PrintManagerService)
    abstract fun onPrintServiceUnbound(service: PrintManagerService)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logger.log("onCreate")

        // Activity 시작 시 자동 binding
        val intent = Intent(this, PrintManagerService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        // bound tells onDestroy that an unbind is owed.
        bound = true
    }

    override fun onStart() {
        super.onStart()
        AppLogger.logger.log("onStart()")
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logger.log("onResume()")
    }

    override fun onPause() {
        super.onPause()
        AppLogger.logger.log("onPause()")
    }

    override fun onStop() {
        super.onStop()
        AppLogger.logger.log("onStop()")
    }

    override fun onRestart() {
        super.onRestart()
        AppLogger.logger.log("onRestart()")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLogger.logger.log("onSaveInstanceState")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.logger.log("onDestroy")

        // Unbinding only while bound is set, then clearing it, keeps unbindService from being
        // called twice.
        if (bound) {
            unbindService(serviceConnection)
            bound = false
        }
    }

}
