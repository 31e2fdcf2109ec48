/*
 * Gathers what the app's label screens need from the printer layer and from the shared current
 * label. Most lookups first check the shared printer information that the init block keeps
 * updated. When it is present, they ask the printer repository or print service. When it is null,
 * they read a registered model name from preferences, falling back to a fixed default, and look
 * that model up in a bundled plist of printer capabilities. Label saving, loading, barcode
 * rendering and tape previews all act on the label held in the shared application data, so that
 * label must be set before these calls.
 */
package app.frame

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.base.BaseController
import app.datastore.LabelDataStore
import app.datastore.LabelPrinterRepository
import app.datastore.PrinterManager
import logging.AppLogger
import app.text.TextUtils2
import app.text.getFileName
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrinterRepository
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth
import com.epson.lwprint.sdk.LWPrintBarcode
import com.epson.lwprint.sdk.LWPrintDataMatrix
import com.epson.lwprint.sdk.LWPrintQRCode
import com.epson.lwprint.sdk.formdata.PlistParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.nio.file.Files

open class LabelPrintController(
    @JvmField val context: Context,
    @JvmField val printManagerService: PrintManagerService
) : BaseController(),TapeImageProvider {

    /**
     * Public mutable flag with no reads or writes in this class.
     */
    @JvmField
    var flag: Boolean = false

    /**
     * Set when the user cancels while PrintLabelsAction renders pages; it stops after the page in
     * hand.
     */
    @Volatile
    var isCancelled: Boolean = false

    /**
     * Handles writing and reading label documents for save and load; being a var, it can be
     * swapped for another store.
     */
    @JvmField
    var documentManager = LabelDataStore(context)

    @JvmField
    val printerRepository: PrinterRepository = LabelPrinterRepository(printManagerService)

    /**
     * Runs a never-ending consumer on an IO coroutine, so the shared printer info always holds the
     * last printer emitted, and the null checks below switch from the preferences fallback to the
     * service path once one arrives.
     */
    init {
        // Keep the shared printer information in sync with every printer that is received
        CoroutineScope(Dispatchers.IO).launch {
            PrinterManager.printerInformationFlow.consumeEach {
                AppLogger.debug(it.mdl.toString())
                com.epson.labeleditorcore.ApplicationData.printerInfo = it
            }
        }
    }

    /**
     * Returns the normal tape widths in millimetres, or an empty list when the model has no plist
     * entry or the plist cannot be read.
     */
    open fun getTapeWidths(): List<Double> {
        val tempTapeWidthArray = mutableListOf<Double>()
        val tapeWidthArray: List<Int> = if (com.epson.labeleditorcore.ApplicationData.printerInfo == null) {
            val androidpref = context.getSharedPreferences(
                "LabelEditorMobilePreference",
                Context.MODE_PRIVATE
            )
            val editor = androidpref.edit()
            // The stored preference has the form "name,serial" and only the part before the first
            // comma is used; a missing, null or blank name falls back to the default model.
            val connectedPrinter: String = if (androidpref.contains("RegisteredPrinterName")) {
                val printerNameAndSerialNo =
                    androidpref.getString("RegisteredPrinterName", "")
                if (printerNameAndSerialNo == null) {
                    "LW-600P"
                } else {
                    val printerNameAndSerialNoArray = printerNameAndSerialNo.split(",")
                    if (printerNameAndSerialNoArray.isEmpty() || printerNameAndSerialNoArray[0].isEmpty()) {
                        AppLogger.debug("connectedPrinter is Empty")
                        "LW-600P"
                    } else {
                        AppLogger.debug("connectedPrinter = " + printerNameAndSerialNoArray[0])
                        printerNameAndSerialNoArray[0]
                    }
                }
            } else {
                "LW-600P"
            }
            // A read or parse failure is only logged and leaves the list empty, which makes the
            // find below return null and the method return an empty list.
            val plist = "plist/Printer/DiscoverPrinter_Retriever" + Extension.plist.rawValue
            var list: List<HashMap<String?, Any?>?> = arrayListOf()
            try {
                val inputStream = context.resources.assets.open(plist)
                list = PlistParser.parse(inputStream, true) as List<HashMap<String?, Any?>?>
                inputStream.close()
            } catch (ex: IOException) {
                AppLogger.error(ex.toString())
            }
            // Matches by substring, so the first entry whose Name contains the model string wins;
            // entries with a null map give the text "null", which matches nothing useful.
            val printerSete =
                list.find { it?.get("Name").toString().contains(connectedPrinter) } ?: return listOf()
            printerSete["NormalTapeWidth"].toString().split(",").map {
                LWPrintTapeWidthEnum.fromMM(it.toDouble()).rawValue
            }
        } else {
            printerRepository.kindOfTape(context)
        }

        tapeWidthArray.forEach {
            tempTapeWidthArray.add(LWPrintTapeWidthEnum.fromInt(it).mm())
        }

        return tempTapeWidthArray
    }

    /**
     * Gives an empty string, not the fallback model, until printer info has been received.
     */
    open fun getPrinterNameIfSet(): String {
        if (com.epson.labeleditorcore.ApplicationData.printerInfo == null) {
            return ""
        }
        return getPrinterNameFromService()
    }

    fun getPrinterNameFromService(): String {
        return printManagerService.getModelName()
    }

    /**
     * The fallback mirrors getTapeWidths: the name before the first comma in the registered
     * printer preference, or the default model when it is absent or blank.
     */
    fun getConnectedPrinterName(): String {
        val printerName: String = if (com.epson.labeleditorcore.ApplicationData.printerInfo != null) {
            getPrinterNameFromService()
        } else {
            val androidpref = context.getSharedPreferences(
                "LabelEditorMobilePreference",
                Context.MODE_PRIVATE
            )
            val editor = androidpref.edit()
            val connectedPrinter = if (androidpref.contains("RegisteredPrinterName")) {
                val printerNameAndSerialNo =
                    androidpref.getString("RegisteredPrinterName", "")
                if (printerNameAndSerialNo == null) {
                    "LW-600P"
                } else {
                    val printerNameAndSerialNoArray = printerNameAndSerialNo.split(",")
                    if (printerNameAndSerialNoArray.isEmpty() || printerNameAndSerialNoArray[0].isEmpty()) {
                        AppLogger.debug("connectedPrinter is Empty")
                        "LW-600P"
                    } else {
                        AppLogger.debug("connectedPrinter = " + printerNameAndSerialNoArray[0])
                        printerNameAndSerialNoArray[0]
                    }
                }
            } else {
                "LW-600P"
            }
            connectedPrinter
        }
        return printerName
    }

    /**
     * Rendering is delegated to the label entity of the shared current label, so results follow
     * that label's settings.
     */
    fun makeQRCode(
        code: String,
        moduleSize: Int,
        quality: LWPrintQRCode.DataCorrectQuality
    ): Bitmap? {
        return com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.makeQRCode(
            code,
            moduleSize,
            quality
        )
    }

    fun makeBarcode1D(
        code: String,
        type: LWPrintBarcode.Type,
        printText: Boolean,
        singleMaxWidth: Boolean,
        mode: Int,
        printTextDirection: Int
    ): Bitmap? {
        return com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.makeBarcode1D(
            code,
            type,
            printText,
            singleMaxWidth,
            mode,
            printTextDirection
        )
    }

    fun makeDataMatrix(
        code: String,
        shape: LWPrintDataMatrix.ShapeType,
        prefix: LWPrintDataMatrix.PrefixType,
    ): Bitmap? {
        return com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.makeDataMatrix(
            code,
            shape,
            prefix
        )
    }

    /**
     * The callback runs from the IO coroutine, not the caller's thread. When printer info is known
     * it is handed to the repository before the status request; otherwise the fetch runs on
     * whatever printer the repository already holds.
     */
    open fun fetchPrinterStatus(fetched: ((PrinterStatus?) -> Unit)) {
        CoroutineScope(Dispatchers.IO).launch {
            com.epson.labeleditorcore.ApplicationData.printerInfo?.let { printerRepository.setPrinter(context, it) }
            printerRepository.fetchStatus(printManagerService) {
                fetched(it)
            }
        }
    }

    /**
     * Resolution and printable area are computed from the shared current label's width and kind,
     * while the tapeLabel argument is the content passed to the store.
     */
    open fun saveTapeLabel(
        context: Context,
        type: DocumentManager.SaveType,
        tapeLabel: TapeLabel
    )
    {
        val modelName = getConnectedPrinterName()
        val tapeWidth = com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.tapeWidth
        val printerKind =
            com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.tapeKind
        val dpi = printerRepository.printResolution(context, tapeWidth, printerKind)
        val printableArea =
            printerRepository.manualPrintableArea(context, tapeWidth, printerKind)
        AppLogger.debug("tapeWidthMM: $tapeWidth dpi: $dpi area: $printableArea")
        documentManager.save(type, tapeLabel, dpi, printableArea, modelName)
    }

    /**
     * Copies the picked document into the app cache and loads it from there, throwing IOException
     * when the stream or file name cannot be used.
     */
    @Throws(IOException::class)
    open fun loadTapeLabel(uri: Uri): TapeLabel {
        val inputStream = context.applicationContext.contentResolver.openInputStream(uri)
        val dir = context.applicationContext.cacheDir
        AppLogger.debug(dir.absolutePath)
        // Clears earlier .lemd copies at the top level of the cache first; Files.copy without
        // options fails when the target already exists, so this makes room for a name loaded
        // before.
        val filesList = dir.list()
        if (filesList != null) for (file in filesList) {
            AppLogger.debug("fileLoad:$file")
            val delFile = File(dir.absolutePath + "/" + file)
            if (delFile.isDirectory) continue
            if (!file.endsWith(".lemd")) continue
            delFile.delete()
        }

        // Taking only the name part drops any directory components in the reported name. Example:
        // "report.lemd" becomes "report", is truncated to the UTF-8 limit, then gets ".lemd"
        // again; replace removes every ".lemd" in the name, not just the suffix.
        val fileName = File(uri.getFileName(context)).name
        val f1 =
            File(dir, TextUtils2.truncateToMaxBytes(fileName.replace(".lemd", "")) + ".lemd")
        // Requires the result to resolve strictly inside the cache directory, so a name such as
        // ".." that escapes it is refused before anything is written.
        if (!f1.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            inputStream?.close()
            throw IOException("Invalid file name: $fileName")
        }

        AppLogger.debug("fileLoad(absolutePath):" + f1.absolutePath)
        inputStream.use { Files.copy(it, f1.toPath()) }

        return documentManager.load(f1.toPath().toString())
    }

    /**
     * Builds tube entries first and cable entries after. Each block parses the plist on its own,
     * and its return@run skips only that block when the model lacks the key, so a printer with
     * cable widths but no tube widths still gets its cable list.
     */
    open fun getTapeKindsAndWidths(): List<TapeKindAndWidth> {
        val printerKindsAndWidths = arrayListOf<TapeKindAndWidth>()

// Tube Tape
        run {
            val printerName = getConnectedPrinterName()

            val tubePlist = "plist/Printer/DiscoverPrinter_Retriever" + Extension.plist.rawValue
            var list: List<HashMap<String?, Any?>?> = arrayListOf()
            try {
                val inputStream = context.resources.assets.open(tubePlist)
                list = PlistParser.parse(inputStream, true) as List<HashMap<String?, Any?>?>
                inputStream.close()
            } catch (ex: IOException) {
                AppLogger.error(ex.toString())
            }

            val tubeTapeWidths = list.find {
                it?.get("Name").toString().contains(printerName)
            }?.get("TubeTapeWidth") ?: return@run

            // Tube widths are stored as kind names, and the width of each entry comes from the
            // resolved kind's tubeWidth, not from a number in the plist.
            val tubeKinds = tubeTapeWidths.toString().split(",").map {
                TapeKindAndWidth(
                    kind = TapeKind.fromKindName(it),
                    width = TapeKind.fromKindName(it).tubeWidth.toDouble(),
                )
            }

            printerKindsAndWidths.addAll(tubeKinds)
        }

// Cable Tape
        run {
            val printerName = getConnectedPrinterName()

            val tubePlist = "plist/Printer/DiscoverPrinter_Retriever" + Extension.plist.rawValue
            var list: List<HashMap<String?, Any?>?> = arrayListOf()
            try {
                val inputStream = context.resources.assets.open(tubePlist)
                list = PlistParser.parse(inputStream, true) as List<HashMap<String?, Any?>?>
                inputStream.close()
            } catch (ex: IOException) {
                AppLogger.error(ex.toString())
            }

            val cableTapeWidths: Any = list.find {
                it?.get("Name").toString().contains(printerName)
            }?.get("CableTapeWidth") ?: return@run

            // Cable widths are mm values normalised through the enum just as in getTapeWidths, and
            // each is paired with the cable kind.
            val cableTapeWidths2 = cableTapeWidths.toString().split(",").map {
                LWPrintTapeWidthEnum.fromMM(it.toDouble()).rawValue
            }

            printerKindsAndWidths.addAll(
                cableTapeWidths2.map {
                    TapeKindAndWidth(
                        kind = TapeKind.cable,
                        width = LWPrintTapeWidthEnum.fromInt(it).mm(),
                    )
                }
            )
        }

        return printerKindsAndWidths
    }

    /**
     * Keeps an exact match; otherwise a 4 mm request maps to the first listed width and any other
     * miss to the last. Example: widths [6, 9, 12] give 9 for 9, 6 for 4 and 12 for 18. An empty
     * list throws IndexOutOfBoundsException unless nothing is looked up, which never happens,
     * since find then returns null.
     */
    fun nearestTapeWidth(tapeWidthArray: List<Double>, tapeWidth: Double): Double {
        val width = tapeWidthArray.find { it == tapeWidth }
        return if (width == null && tapeWidth == LWPrintTapeWidthEnum.Normal_4mm.mm()) {
            tapeWidthArray[0]
        } else if (width == null) {
            tapeWidthArray[tapeWidthArray.size - 1]
        } else {
            tapeWidth
        }
    }

    /**
     * Chooses the renderer by the shared label's tape kind. Only the cable renderer receives the
     * model name, and every kind that is not cable uses the normal tape renderer.
     */
    override fun createTapeImage(context: Context, margin: Int, onCanvas: Boolean): Bitmap {
        val modelName = getConnectedPrinterName()
        val tapeWidth = com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.tapeWidth
        val printerKind = com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.tapeKind
        val printResolution = printerRepository.printResolution(context, tapeWidth, printerKind)
        val printableArea =
            printerRepository.manualPrintableArea(context, tapeWidth, printerKind)

        return when (com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.tapeKind) {
            TapeKind.cable -> {
                com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.createCableTapeImage(
                    context,
                    printResolution.toDouble(),
                    printableArea,
                    modelName,
                    LabelEntity.ImageKind.TapeImage,
                    margin,
                    onCanvas
                )
            }
            else -> {
                com.epson.labeleditorcore.ApplicationData.tapeLabel.labelEntity.createNormalTapeImage(
                    context,
                    printResolution.toDouble(),
                    printableArea,
                    LabelEntity.ImageKind.TapeImage,
                    margin,
                    onCanvas
                )
            }
        }
    }
}
