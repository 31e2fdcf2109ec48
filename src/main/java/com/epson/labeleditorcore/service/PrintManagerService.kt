/*
 * Runs as an Android bound service that sets up the shared printing objects once per launch and
 * forwards a few printer calls to PrinterManager. onCreate stores a new PrintParameter and LWPrint
 * in PrinterManager, then registers the print and tape width callbacks on that LWPrint.
 * ApplicationData.isLaunched guards this, so later service creations keep the objects already
 * there. The other methods only read or write PrinterManager fields, so the service holds no
 * printing state beyond its binder. resumePrint and getModelName expect lwPrint to have been
 * assigned, as onCreate does.
 */
package com.epson.labeleditorcore.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.datastore.PrintManagerInterface
import app.datastore.PrinterManager
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.lwprint.sdk.LWPrint

class PrintManagerService: Service() {

    private val binder: IBinder = PrintManagerBinder()

    ///////////////////////////////////////////////////////////////
    /// @brief   サービス作成処理.
    ///////////////////////////////////////////////////////////////
    override fun onCreate() {
        AppLogger.log("onCreate")
        // The flag is set only after every step succeeds, so if a constructor or callback
        // registration throws, it stays false and the next onCreate tries again.
        if(ApplicationData.isLaunched == false) {
            // PrintParameterクラスのインスタンス化
            PrinterManager.printParameter = PrintParameter()
            // LWPrintクラスのインスタンス化
            PrinterManager.lwPrint = LWPrint(this)
            // 印刷コールバックの登録
            PrinterManager.lwPrint.setCallback(PrinterManager.PrintCallback())
            // テープ幅コールバックの登録
            PrinterManager.lwPrint.setTapeWidthCallback(PrinterManager.TapeWidthCallback())

            ApplicationData.isLaunched = true
        }
    }

    ///////////////////////////////////////////////////////////////
    /// @brief  サービス実行.
    ///////////////////////////////////////////////////////////////
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.log(
            "onStartCommand"
        )
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after its process is
        // killed, with no promise that onStartCommand runs again.
        return Service.START_STICKY_COMPATIBILITY

    }

    ///////////////////////////////////////////////////////////////
    /// @brief   サービスバインド処理.
    ///////////////////////////////////////////////////////////////
    override fun onBind(intent: Intent): IBinder? {
        AppLogger.log("onBind")
        // Every client gets the same binder object, created along with this service.
        return binder
    }

    ///////////////////////////////////////////////////////////////
    /// @brief   サービスバインドアンバインド処理.
    ///////////////////////////////////////////////////////////////
    override fun onUnbind(intent: Intent): Boolean {
        AppLogger.log("onUnbind")
        // Returning false tells the system not to call onRebind when clients bind again later.
        return false
    }

    ///////////////////////////////////////////////////////////////
    /// @brief   サービスバインドリバインド処理.
    ///////////////////////////////////////////////////////////////
    override fun onRebind(intent: Intent) {
        AppLogger.log("onRebind")
    }

    ///////////////////////////////////////////////////////////////
    /// @brief   サービス終了処理.
    ///////////////////////////////////////////////////////////////
    override fun onDestroy() {
        AppLogger.log("onDestroy")
    }

    ///////////////////////////////////////////////////////////////
    /// @brief   印刷再開処理.
    ///
    /// 印刷を再開する
    ///////////////////////////////////////////////////////////////
    fun resumePrint(){
        // check throws IllegalStateException with this message when connectPrinter is null, so
        // resumeOfPrint is reached only with a connected printer.
        check(PrinterManager.printerInformation != null) {
            "must be connectPrinter != null" }

        PrinterManager.lwPrint.resumeOfPrint()
    }

    fun setPrinter(context: Context, printer: PrinterInformation) {
        AppLogger.log("setPrinter")
        PrinterManager.setPrinter(context, printer)
    }

    fun setPrintManagerInterface(printManagerInterface: PrintManagerInterface) {
        PrinterManager.printManagerInterface = printManagerInterface
    }
    fun setPrinterRepository(printerRepository: PrintManagerInterface) {
        setPrintManagerInterface(printerRepository)
    }

    fun getModelName() : String {
        return PrinterManager.lwPrint.modelName
    }

    ///////////////////////////////////////////////////////////////////
    ///  @brief サービスのバインド用クラス
    ///////////////////////////////////////////////////////////////////
    class PrintManagerBinder : Binder() {
        companion object {
            /**
             * The companion holds one PrintManagerService made with the plain constructor; its
             * pass-through methods touch only PrinterManager, so they do not depend on this
             * object's own state.
             */
            val instance: PrintManagerService = PrintManagerService()
        }

    }
}
