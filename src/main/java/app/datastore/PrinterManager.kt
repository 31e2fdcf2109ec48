package app.datastore

import android.content.Context

import logging.AppLogger
import app.printer.PrinterDataLoader

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.LWPrintModelNumberEnum
import com.epson.labeleditorcore.entity.LWPrintTapeKindEnum
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.repository.PrintStatusError
import com.epson.lwprint.sdk.LWPrint
import com.epson.lwprint.sdk.LWPrintCallback
import com.epson.lwprint.sdk.LWPrintDiscoverConnectionType
import com.epson.lwprint.sdk.LWPrintDiscoverPrinter
import com.epson.lwprint.sdk.LWPrintDiscoverPrinterCallback
import com.epson.lwprint.sdk.LWPrintProductInformation
import com.epson.lwprint.sdk.LWPrintTapeWidthCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap
import java.util.Timer

/**
 * Process-wide singleton that holds the one LWPrint connection, the selected printer and the
 * discovery session. The SDK callbacks DiscoverCallback, TapeWidthCallback and PrintCallback read
 * and write its fields and forward events to printManagerInterface. Both printManagerInterface and
 * lwPrint must be assigned before any method or callback here runs, or the lateinit access throws.
 */
object PrinterManager {
  /**
   * Receives every event this object produces: found printers, status updates, disconnects, tape
   * widths and print phases.
   */
  public lateinit var printManagerInterface: PrintManagerInterface
  /**
   * Set by setPrinter and cleared by clearConnectedPrinter, or by updateStatus when a status has
   * no connect status. getPrintableSize queries the live printer only while both this and
   * printerStatus are non-null.
   */
  var printerInformation: PrinterInformation?  = null
  public lateinit var lwPrint: LWPrint
  /**
   * Current discovery session, replaced on every startDiscover call.
   */
  var discoverPrinter: LWPrintDiscoverPrinter?= null
  public var printerStatus: PrinterStatus? = null
  var discoveryStale: Boolean = false
  var discovering: Boolean = false
  var discoverTimer: Timer? = null
  /**
   * tapeWidth and tapeKind are decoded from the last raw status map passed to updateStatus.
   */
  public var tapeWidth: LWPrintTapeWidthEnum? = null
  public var tapeKind: LWPrintTapeKindEnum? = null
  /**
   * Cancelled here only when a print reaches the Complete phase, so it must be initialised before
   * any print gets that far.
   */
  lateinit var printStatusTimer : Timer
  var printParameter: PrintParameter = PrintParameter()
  public val supportedModels: List<String> = listOf("LW-Z5000", "LW-Z5010")
  /**
   * Printers found in the current discovery, deduplicated by name, host and serial number in
   * DiscoverCallback; cleared only when the discovery pattern changes.
   */
  public var discoveredPrinters: ArrayList<PrinterInformation>  = ArrayList()
  /**
   * Its rawValue is stamped onto every PrinterInformation built from a discovery callback.
   */
  public var discoverPattern: Constants.DiscoverPattern = Constants.DiscoverPattern.All
  /**
   * Unbuffered channel, so a send suspends until a receiver takes the value;
   * printerInformationFlow is buffered, so its sends suspend only once the buffer is full.
   */
  public var printerStatusFlow: Channel<PrinterStatus?> = Channel()
  public var printerInformationFlow: Channel<PrinterInformation> = Channel(Channel.BUFFERED)
  /**
   * Starts discovery with the given transport filter. When the pattern changes, the previous
   * session is stopped and the found list is cleared, so results from different transports never
   * mix. With the same pattern the list is kept, and printers already reported are skipped as
   * duplicates.
   */
  fun startDiscover(context: Context, pattern: Constants.DiscoverPattern){
    // DNS-SD service type given to every discoverer, along with the model names from
    // PrinterDataLoader.
    val names = arrayListOf("_pdl-datastream._tcp.local.")
    if(discoverPattern != pattern) {
      discoverPrinter?.let {
        it.stopDiscover()
        discoverPrinter = null
      }
      discoveredPrinters.clear()
      discoveryStale = false
    }
    discoverPattern = pattern
    // The three branches differ only in the connection type set: network, Bluetooth or all.
    discoverPrinter = when (pattern) {
      Constants.DiscoverPattern.Wifi -> LWPrintDiscoverPrinter(
        names,
        PrinterDataLoader.loadDiscoverPrinterNames(context),
        EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeNetwork)
      )
      Constants.DiscoverPattern.Bluetooth -> LWPrintDiscoverPrinter(
        names,
        PrinterDataLoader.loadDiscoverPrinterNames(context),
        EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeBluetooth)
      )
      Constants.DiscoverPattern.All -> LWPrintDiscoverPrinter(
        names,
        PrinterDataLoader.loadDiscoverPrinterNames(context),
        EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeAll)
      )
    }
    // Once the callback is installed, each find or removal flows into discoveredPrinters and then
    // to the interface.
    discoverPrinter!!.callback = DiscoverCallback()
  }

  /**
   * With isPolling, the status is fetched on the calling thread. Otherwise the fetch runs on
   * Dispatchers.Default and its result is applied on Dispatchers.Main. In both paths a null status
   * map leads to clearConnectedPrinter.
   */
  fun refreshStatus(isPolling:Boolean){
    if(isPolling){
      var printerStatus: Map<String, Int>? = null

      printerStatus = lwPrint.fetchPrinterStatus()
      printerStatus?.let{
        updateStatus(it)
      }
      if(printerStatus == null) clearConnectedPrinter()
    }else {
      // If lwPrint has no printer information there is nothing to query, so the connection is
      // cleared at once without a fetch.
      if(lwPrint.printerInformation == null){
        AppLogger.writer.log("nil")
        clearConnectedPrinter()
      }else {
        CoroutineScope(Dispatchers.Default).launch {
          val printerStatus = lwPrint.fetchPrinterStatus()
          if (printerStatus != null) {
            AppLogger.writer.log(" lwPrint.fetchPrinterStatus not null")
          // updateStatus and clearConnectedPrinter notify printManagerInterface, so they are
          // posted back to the main thread.
          CoroutineScope(Dispatchers.Main).launch {
                updateStatus(printerStatus!!) } } else {
              AppLogger.writer.log(" lwPrint.fetchPrinterStatus is null")
            CoroutineScope(Dispatchers.Main).launch {
                clearConnectedPrinter() } } }
      }
    }
  }

  /**
   * Stores the printer, copies its raw discovery map to lwPrint with every value turned into a
   * string, and saves "name,connection,serial" under RegisteredPrinterName. If originalHash is
   * null, only the field is set and neither lwPrint nor the preferences change.
   */
  fun setPrinter(context: Context, printer: PrinterInformation){
    val originalPrinterInfo = printer.originalHash
    printerInformation = printer
    originalPrinterInfo?.let {
      val stringMap = HashMap<String,String>()
      for(item in originalPrinterInfo) {
        stringMap[item.key] = item.value.toString() }
      lwPrint.setPrinterInformation(stringMap)
      AppLogger.writer.log( "setPrinter: ${printer.bonjourName}")
      // Bluetooth entries are saved by product name and others by Bonjour name; for example,
      // product P with serial S over Bluetooth saves "P,<Bluetooth rawValue>,S".
      val name = if(printer.discover == Constants.DiscoverPattern.Bluetooth.rawValue) printer.product else printer.bonjourName
      val connectionType = printer.discover
      val serialNumber = printer.serialNumber
      // A missing name or connection type skips saving, but a null serial number is still written,
      // as the text null.
      val strCon = if(name == null || connectionType == null) null else "$name,$connectionType,$serialNumber"
      val preference = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
      val editor = preference.edit()
      if (strCon != null) {
        AppLogger.writer.log( "setConnectedPrinter = $strCon")
        editor.putString("RegisteredPrinterName", strCon)
        editor.apply()
      }
    }
  }

  /**
   * Forgets the selected printer and its status, then passes null to fetchPrinter, which is how a
   * lost connection is reported.
   */
  fun clearConnectedPrinter(){
    printerInformation = null
    printerStatus = null
    printManagerInterface.fetchPrinter(null)
  }


  /**
   * Returns the printable size and DPI for a tape width. If the connected model lists that width,
   * both values come from lwPrint. Otherwise they are computed from the default printer configured
   * for the tape, using LWPrintProductInformation. For example, 12.0 or 12.5 both become "12" and
   * match "6,9,12". Throws IllegalStateException when a lookup fails or DPI is 0.
   */
  fun getPrintableSize(context:Context,
                       selectedTapeWidth: Double, tapeColor: TapeKind
  ): Pair<Int, Int> {
    var printableSize: Int
    var DPI : Int = 0
    if (printerInformation != null && printerStatus != null) {

      if (printerInformation != null) {
        var bonjourName: String?
        bonjourName = lwPrint.modelName
        if (bonjourName != null) {
          val discoverPrinter = PrinterDataLoader.findDiscoverPrinterByName(
            context,
            bonjourName
          )
          // A connected model missing from the loader data is an error here and does not fall back
          // to the default.
          if (discoverPrinter == null) {
            throw IllegalStateException("Check DiscoverPrinter_Retriever " + bonjourName)
          } else {
            discoverPrinter["NormalTapeWidth"]?.let {
              var nomalTapes = (it as String).split(",")
              AppLogger.writer.log("tapeWidths=$nomalTapes")
              // Widths are compared as whole-millimetre strings; if none matches, control drops
              // through to the default-printer path.
              nomalTapes.find { it -> it == selectedTapeWidth.toInt().toString() }
                ?.let {
                  val selectedTapeWidth =
                    LWPrintTapeWidthEnum.fromMM(it.toDouble())
                  printableSize = lwPrint.getPrintableSizeFromTape(selectedTapeWidth.rawValue)
                  DPI = lwPrint.resolution
                  return Pair(printableSize, DPI)
                }
            }
          }
        }
      }
    }
    // Fall back to the default printer for this tape
    return PrinterDataLoader.findTapeConfig(
      context, selectedTapeWidth, tapeColor
    )?.get("Name")
      ?.let {
        PrinterDataLoader.findDiscoverPrinterByName(
          context,
          it as String
        )
      }?.let {
        // ModelNumber and DPI are stored as strings; a missing or non-numeric value throws instead
        // of reaching the ?: branch.
        var modelNumber = ((it["ModelNumber"]) as String).toInt()
        var model = LWPrintModelNumberEnum.fromInt(modelNumber)
        var DPI = ((it["DPI"]) as String).toInt()
        // A DPI of 0 is rejected because the size computation needs a real resolution.
        if(DPI == 0){
          throw IllegalStateException("Check DiscoverPrinter_Retriever")
        }
        var tapeWidth =
          LWPrintTapeWidthEnum.fromMM(selectedTapeWidth)
        printableSize = LWPrintProductInformation.getPrintableSize(
          tapeWidth.rawValue, DPI, model.rawValue
        ).toInt()
        return Pair(printableSize, DPI)
      }
      ?: throw IllegalStateException("Check DiscoverPrinter_Retriever DefaultPrinter_Retriever")
  }

  /**
   * Decodes the tape kind from the status's raw map through lwPrint; a status without
   * originalStatus yields Unknown.
   */
  fun getTapeKind(printerStatus: PrinterStatus): LWPrintTapeKindEnum {
    printerStatus.originalStatus?.let {
        printerStatus.originalStatus?.toMutableMap()
        ?.let { printerStatus ->
          return LWPrintTapeKindEnum.fromInt(lwPrint.getTapeKindFromStatus(printerStatus))
        }
    } ?: kotlin.run {
     return LWPrintTapeKindEnum.Unknown
    }
  }

  /**
   * Decodes a raw status map. If a printer is selected and the map has no connect status, the
   * printer is dropped and disconnectedPrinter fires before fetchPrinter. fetchPrinter still
   * receives the status after a disconnect.
   */
  fun updateStatus(status: Map<String, Int>){
    val printerStatus = PrinterStatus.build(status)
    printerInformation?.let {
      if(printerStatus.connectStatus == null){
        printerInformation = null
        printManagerInterface.disconnectedPrinter()
      }
    }
    this.printerStatus = printerStatus
    // Each SDK call gets its own mutable copy of the map.
    tapeWidth = LWPrintTapeWidthEnum.fromInt(lwPrint.getTapeWidthFromStatus(status.toMutableMap()))
    tapeKind = LWPrintTapeKindEnum.fromInt(lwPrint.getTapeKindFromStatus(status.toMutableMap()))
    printManagerInterface.fetchPrinter(printerStatus)
  }

  /**
   * Discovery callback that updates PrinterManager's shared list, using the current
   * discoverPattern.
   */
  class DiscoverCallback : LWPrintDiscoverPrinterCallback {
    override fun onFindPrinter(discoverer: LWPrintDiscoverPrinter?, map: MutableMap<String, String>?) {
      AppLogger.writer.log("onFindPrinter:" + discoverer)
      map?.let {
        for (item in it) {
          AppLogger.writer.log("onFindPrinter:" + item.key + ":" + item.value)
        }
        // Skip printers that were already found
        for (printer in discoveredPrinters) {
          // A printer counts as already found when name, host and serial number all equal those in
          // an earlier entry's raw map; entries without a raw map never match. A duplicate returns
          // without notifying.
          val originalHash = printer.originalHash
          if (originalHash != null) {
            if (originalHash["name"] == map["name"] && originalHash["host"] == map["host"] && originalHash["Serial Number"] == map["Serial Number"])
              return
          }
        }
        discoveredPrinters.add(PrinterInformation.build(map, discoverPattern.rawValue))
        // Every new find republishes the whole list.
        printManagerInterface.didFindPrinter(discoveredPrinters)
      }
    }

    /**
     * Handles a printer that has gone away, matching it by Bonjour name, and republishes the list
     * even when nothing matched.
     */
    override fun onRemovePrinter(discoverer: LWPrintDiscoverPrinter?, map: MutableMap<String, String>?) {
      AppLogger.writer.log(discoverer.toString())
      map?.let {
        for (item in it) {
          AppLogger.writer.log(item.key + ":" + item.value)
        }
        val bonjourservice = map["name"]
        for (it in discoveredPrinters.toList()) {
          if (it.bonjourName == bonjourservice) {
            // ArrayList.remove works by equals, so a freshly built PrinterInformation removes an
            // entry only if it compares equal to the stored one.
            discoveredPrinters.remove(PrinterInformation.build(map, discoverPattern.rawValue))
          }
        }
        printManagerInterface.didFindPrinter(discoveredPrinters)
      }
    }
  }


  class TapeWidthCallback : LWPrintTapeWidthCallback {
    override fun onConfirmTapeWidth(lwprint: LWPrint?, tapeWidth: Int) {
      AppLogger.writer.log("onConfirmTapeWidth: tapeWidth=$tapeWidth")
      // The raw width code is converted to LWPrintTapeWidthEnum before it reaches the interface.
      printManagerInterface.confirmTapeWidth(LWPrintTapeWidthEnum.fromInt(tapeWidth))
    }
  }

  /**
   * Print callback: each status or phase code is turned into its enum, logged and forwarded to
   * printManagerInterface.
   */
  class PrintCallback : LWPrintCallback {
    override fun onAbortPrintOperation(lwprint: LWPrint?, connectionStatusCode: Int, statusErrorCode: Int) {
      val connectionStatus: PrintConnectionStatus = PrintConnectionStatus.fromInt(connectionStatusCode)
      val statusError: PrintStatusError = PrintStatusError.fromInt(statusErrorCode)

      AppLogger.writer.log("onAbortPrintOperation: printConnectionStatus=$connectionStatus, printStatusError=$statusError")
      printManagerInterface.abortPrintOperation(connectionStatus, statusError)
    }

    override fun onAbortTapeFeedOperation(lwprint: LWPrint?, connectionStatusCode: Int, statusErrorCode: Int) {
      val connectionStatus: PrintConnectionStatus = PrintConnectionStatus.fromInt(connectionStatusCode)
      val statusError: PrintStatusError = PrintStatusError.fromInt(statusErrorCode)

      AppLogger.writer.log("onAbortPrintOperation: printConnectionStatus=$connectionStatus, printStatusError=$statusError")
      printManagerInterface.abortTapeFeedOperation(connectionStatus, statusError)
    }

    override fun onSuspendPrintOperation(lwprint: LWPrint?, connectionStatusCode: Int, statusErrorCode: Int) {
      val connectionStatus: PrintConnectionStatus = PrintConnectionStatus.fromInt(connectionStatusCode)
      val statusError: PrintStatusError = PrintStatusError.fromInt(statusErrorCode)

      AppLogger.writer.log("onSuspendPrintOperation: printConnectionStatus=$connectionStatus, printStatusError=$statusError")
      printManagerInterface.suspendPrintOperation(connectionStatus, statusError)
    }

    override fun onChangePrintOperationPhase(lwprint: LWPrint?, phaseCode: Int) {
      val phase: PrintPrintingPhase = PrintPrintingPhase.fromInt(phaseCode)

      AppLogger.writer.log("onChangePrintOperationPhase: phase=$phase")
      // End print status timer
      if (phase === PrintPrintingPhase.Complete) {
        // The status timer stops when printing completes, before the interface hears of the phase.
        printStatusTimer.cancel()
      }
      printManagerInterface.changePrintOperationPhase(phase)
    }

    override fun onChangeTapeFeedOperationPhase(lwprint: LWPrint?, phaseCode: Int) {
      // Tape feed phases are forwarded without touching the status timer.
      val phase: PrintPrintingPhase = PrintPrintingPhase.fromInt(phaseCode)

      AppLogger.writer.log("onChangePrintOperationPhase: phase=$phase")
      printManagerInterface.changeTapeFeedOperationPhase(phase)
    }
  }
}
