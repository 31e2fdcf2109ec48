/*
 * Renders the chosen page range of each tape label to bitmaps, works out the print speed options
 * and the left printer margin from that output, then starts the print job and relays its progress.
 * The invoke operator builds everything inside one run block that returns a Triple of images,
 * margin and option set. It then hands them to session.printerRepository on the main dispatcher
 * and listens to the two returned channels on background coroutines. The private printLogData
 * extension gathers facts about a label and, when the stored SendLog preference is true, posts
 * them as a print_log analytics event.
 */
package app.frame

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.bitmap.isBlackPixel
import app.datastore.PreferenceStore
import app.datastore.PrintSpeedOptionSet
import app.datastore.PrintTapeKindAndWidth
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.driver.FBAPrintLogDriver
import com.epson.labeleditorcore.entity.BarcodeObject
import com.epson.labeleditorcore.entity.BorderObject
import com.epson.labeleditorcore.entity.EllipseObject
import com.epson.labeleditorcore.entity.ImageObject
import com.epson.labeleditorcore.entity.ImportObject
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.LineObject
import com.epson.labeleditorcore.entity.NumberingObject
import com.epson.labeleditorcore.entity.ObjectType
import com.epson.labeleditorcore.entity.PdfObject
import com.epson.labeleditorcore.entity.RectangleObject
import com.epson.labeleditorcore.entity.TableObject
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.floor
import kotlin.math.max

/**
 * Holds one print request: the labels, the inclusive page range applied to each label's own pages,
 * and three callbacks for abort, printing phase and tape information; call invoke once to run it.
 */
class PrintLabelsAction(
    private val session: LabelPrintController,
    private val continuePrint: Boolean,
    private val startPage: Int,
    private val endPage: Int,
    private val labels: List<TapeLabel>,
    private val onAbort: (PrintAbortError) -> Unit,
    private val onPhase: (PrintPrintingPhase) -> Unit,
    private val onInfo: (PrintTapeKindAndWidth) -> Unit,
) {

    /**
     * Runs synchronously until the job is handed over, so every label is rendered on the calling
     * thread; callbacks arrive later from coroutines.
     */
    operator fun invoke() {
        // The labeled run lets a cancellation part way through return early with only the bitmaps
        // collected so far.
        val zipped = run {
            val printArray = arrayListOf<Bitmap>()
            var printerMarginMM = 0
            var optionSet = PrintSpeedOptionSet(0)
            // Bitmaps are appended in label order and then page order, and that is the order they
            // are printed.
            labels.forEachIndexed { labelIndex, label ->
                var page = 0
                // page is reset for each label, so startPage and endPage select pages within each
                // label rather than across the whole list.
                for (i in 0 until label.pages) {
                    // page++ yields the old value and page - 1 equals it afterward, so both sides
                    // test i; with startPage 1, endPage 2 and four pages, only i = 1 and i = 2
                    // pass.
                    if (page++ >= startPage && page - 1 <= endPage) {
                        // Snaps the stored width to the nearest entry of the session's width list
                        // and writes it back into the entity, so rendering and the later print log
                        // both see the snapped value.
                        label.labelEntity.tapeWidth = session.nearestTapeWidth(
                            session.getTapeWidths(),
                            label.labelEntity.tapeWidth
                        )
                        val tapeWidth = label.labelEntity.tapeWidth
                        val tapeKind = label.labelEntity.tapeKind
                        val printerName = session.getConnectedPrinterName()
                        // Resolution and printable area depend on width and kind, so they are
                        // looked up again for every page after the width has been snapped.
                        val printerResolution =
                            session.printerRepository.printResolution(session.context, tapeWidth = tapeWidth, tapeKind = tapeKind)
                        val printableArea = session.printerRepository.manualPrintableArea(session.context, tapeWidth, tapeKind)
                        // The renderer is chosen from the kind of the global
                        // ApplicationData.tapeLabel, not from label, so every label in one run
                        // uses the same renderer.
                        val image = if (ApplicationData.tapeLabel.labelEntity.tapeKind == TapeKind.cable) {
                            label.labelEntity.createCableTapeImage(
                                session.context,
                                printerResolution.toDouble(), printableArea, printerName, LabelEntity.ImageKind.PrintableImage, i
                            )
                        } else {
                            label.labelEntity.createNormalTapeImage(
                                session.context,
                                printerResolution.toDouble(), printableArea,
                                LabelEntity.ImageKind.PrintableImage, i,
                            )
                        }

                        // Logging and saving happen once per label, on the page whose index equals
                        // startPage.
                        if (!continuePrint) {
                            if (i == startPage) {
                                // Inclusive range, so startPage 0 and endPage 2 give 3 pages.
                                val totalPages = endPage - startPage + 1
                                label.printLogData(
                                    context = session.context,
                                    printerModel = session.getPrinterNameFromService(),
                                    printCopies = ApplicationData.printParameter.copies,
                                    isScan = ApplicationData.isPrinting,
                                    labelEntityFrom = label.entityFrom.toString(),
                                    totalPages = totalPages,
                                )
                                // A failed save is only logged, so printing goes on without a
                                // saved document.
                                try {
                                    session.saveTapeLabel(session.context, DocumentManager.SaveType.Print, label)
                                } catch (e: Throwable) {
                                    AppLogger.error(e)
                                }
                            }
                        }

                        // Collect the print speed options required by the objects on this label
                        val entity = labels[labelIndex].labelEntity
                        // The set restarts from STANDARD on every page, so the set returned is the
                        // one built for the last page processed.
                        optionSet = PrintSpeedOptionSet.STANDARD
                        // Each lookup below adds one flag when an object of that type and subtype
                        // exists; union keeps flags already set, so duplicates change nothing.
                        if (entity.findObjectFirst(ObjectType.barcodeType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.BARCODE_1D)
                        }
                        if (entity.findObjectFirst(ObjectType.barcodeType, 2) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.BARCODE_2D)
                        }
                        if (entity.findObjectFirst(ObjectType.figureType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.textType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.tableType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.dateType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.numberingType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.imageType) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.pdfType) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.OBJECT)
                        }
                        if (entity.findObjectFirst(ObjectType.imageType, 1) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.GRAPHIC)
                        }
                        if (entity.findObjectFirst(ObjectType.borderType) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.GRAPHIC)
                        }
                        // Import subtypes 2 and 3 raise the same barcode flags as barcode subtypes
                        // 1 and 2.
                        if (entity.findObjectFirst(ObjectType.importType, 2) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.BARCODE_1D)
                        }
                        if (entity.findObjectFirst(ObjectType.importType, 3) != null) {
                            optionSet = optionSet.union(PrintSpeedOptionSet.BARCODE_2D)
                        }
                        printArray.add(image)
                        // The margin is measured once, on the first label's startPage image, and
                        // applied to the whole job.
                        if (labelIndex == 0 && i == startPage) {
                            val bitmap = image

                            // Finds the bounding box of black pixels; the third and fourth Rect
                            // values are extents, so black between x = 10 and x = 90 gives a width
                            // of 80.
                            fun getMinMax(): Rect {
                                val w: Int = bitmap.width
                                val h: Int = bitmap.height
                                // A mutable ARGB_8888 copy is made and its pixels are copied into
                                // a buffer sized by byteCount.
                                val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                                val buffer = ByteBuffer.allocate(copy.byteCount)
                                copy.copyPixelsToBuffer(buffer)

                                // Scans column by column from the left and returns the first
                                // column holding a black pixel, or null if none has one.
                                fun firstMinX(): Float? {
                                    for (x in 0 until w) {
                                        for (y in 0 until h) {
                                            if (isBlackPixel(copy.getPixel(x, y))) {
                                                return x.toFloat()
                                            }
                                        }
                                    }
                                    return null
                                }

                                // Scans row by row from the top; null means the image has no black
                                // pixel.
                                fun firstMinY(): Float? {
                                    for (y in 0 until h) {
                                        for (x in 0 until w) {
                                            if (isBlackPixel(bitmap.getPixel(x, y))) {
                                                return y.toFloat()
                                            }
                                        }
                                    }
                                    return null
                                }

                                // Scans columns from the right edge inward, giving the rightmost
                                // inked column.
                                fun firstMaxX(): Float? {
                                    for (x in w - 1 downTo 0) {
                                        for (y in 0 until h) {
                                            if (isBlackPixel(bitmap.getPixel(x, y))) {
                                                return x.toFloat()
                                            }
                                        }
                                    }
                                    return null
                                }

                                // Scans rows from the bottom upward, giving the lowest inked row.
                                fun firstMaxY(): Float? {
                                    for (y in h - 1 downTo 0) {
                                        for (x in 0 until w) {
                                            if (isBlackPixel(bitmap.getPixel(x, y))) {
                                                return y.toFloat()
                                            }
                                        }
                                    }
                                    return null
                                }

                                // Any null means the image is blank, so a zero rect is returned
                                // and rect.left is 0.
                                val left = firstMinX() ?: return Rect(0f, 0f, 0f, 0f)
                                val top = firstMinY() ?: return Rect(0f, 0f, 0f, 0f)
                                val right = firstMaxX() ?: return Rect(0f, 0f, 0f, 0f)
                                val bottom = firstMaxY() ?: return Rect(0f, 0f, 0f, 0f)

                                return Rect(left, top, right - left, bottom - top)
                            }

                            val rect: Rect = getMinMax()
                            // Converts the leftmost inked column from pixels to millimetres at the
                            // page's print resolution.
                            val printerMarginOrg = UnitUtil.pixelToMM(rect.left.toDouble(), printerResolution.toDouble())

                            // Floors to whole millimetres and clamps at zero, so 2.7 mm becomes 2
                            // and a negative value becomes 0.
                            printerMarginMM = max(floor(printerMarginOrg).toInt(), 0)
                            AppLogger.debug("printerMarginMM org = ${printerMarginOrg} mm, adjust = $printerMarginMM mm")
                        }
                        // Cancellation is checked after each selected page, so the page just
                        // rendered is already in printArray when the loop stops.
                        if (session.isCancelled) {
                            return@run Triple(printArray, printerMarginMM, optionSet)
                        }
                        AppLogger.debug("labelIndex=$labelIndex page=$i")
                    }
                }
            }
            // Normal end of the loop: all selected pages of all labels, plus the last computed
            // margin and option set.
            Triple(
                printArray,
                printerMarginMM,
                optionSet
            )
        }
        val (printArray: ArrayList<Bitmap>, printerMargin: Int, optionSet: PrintSpeedOptionSet) = zipped

        if (printArray.isEmpty()) {
        }

        // The abort callback is posted to the main dispatcher rather than invoked on the rendering
        // thread.
        if (session.isCancelled) {
            CoroutineScope(Dispatchers.Main).launch {
                onAbort(PrintAbortError())
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // Refreshes the shared print parameters with the repository's current tape width
                // before handing them to the repository.
                ApplicationData.printParameter.tapeWidth = session.printerRepository.tapeWidth()
                session.printerRepository.setPrintParameter(ApplicationData.printParameter)
                // doPrintImage returns a pair of channels: first carries status updates, second
                // carries tape kind and width information.
                val state = with(session.printerRepository) {
                    doPrintImage(printArray, printerMargin, optionSet)
                }
                // Status updates are drained on Dispatchers.Default until the channel closes.
                state.first.also { flow ->
                    CoroutineScope(Dispatchers.Default).launch {
                        flow.consumeEach { info ->
                            AppLogger.debug("receiveCompletion " + info.printPrintingPhase.toString())
                            // A suspending error or the Complete phase goes to onAbort, called
                            // directly on the background coroutine, so the callback must handle
                            // its own thread switch.
                            if (info.printError.isSuspend() || info.printPrintingPhase == PrintPrintingPhase.Complete) {
                                onAbort(info.printError)
                            } else {
                                // Other updates with a non-null phase are forwarded to onPhase on
                                // the main dispatcher; updates with a null phase are dropped.
                                val printPrintingPhase = info.printPrintingPhase
                                if (printPrintingPhase != null) {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        onPhase(printPrintingPhase)
                                    }
                                }
                            }
                        }
                    }
                }
                // Tape information is passed straight to onInfo on the Default dispatcher, not on
                // the main thread.
                state.second.also { flow ->
                    CoroutineScope(Dispatchers.Default).launch {
                        flow.consumeEach { info ->
                            onInfo(info)
                        }
                    }
                }
            }
        }
    }

}

/**
 * Builds one analytics bundle describing this label and the print request; nothing is sent unless
 * SendLog is stored as true.
 */
private fun TapeLabel.printLogData(
    context: Context,
    printerModel: String?,
    printCopies: Int?,
    isScan: Boolean,
    labelEntityFrom: String,
    totalPages: Int
) {
    val date = Date()
    PreferenceStore(context).language().rawValue

    val preferName = "LabelEditorMobilePreference"
    val preference = context.getSharedPreferences(preferName, Context.MODE_PRIVATE)
    val editor = preference.edit()
    // A random UUID is stored on first use and reused afterward, so every print log from this
    // install carries the same id.
    val printUUID = if (!preference.contains("PrintLogUUID")) {
        // 未存在の場合
        val uuidData = UUID.randomUUID().toString()
        editor.putString("PrintLogUUID", uuidData)
        editor.apply()
        uuidData
    } else {
        // 既存の場合
        preference.getString("PrintLogUUID", "").toString()
    }
    val deviceModel = Build.MODEL
    val osVersion = Build.VERSION.RELEASE
    val appVersion = Constants.VERSION
    // Takes the country of the first configured locale, lowercased with Locale.ROOT so the result
    // does not change with the device language.
    val country = context.resources.configuration.locales.get(0).country.lowercase(Locale.ROOT)
    val printDate = DateUtil.stringFromDate(date, "yyyy/MM/dd")
    val printTime = DateUtil.stringFromDate(date, "HH:mm:ss")

    val labelLength = labelEntity.tapeLength.toInt()

    val tapeWidth: String
    val tapeWidthFloat = labelEntity.tapeWidth
    val tapeKind = labelEntity.tapeKind
    // Tube kinds map to fixed diameter labels; others use the whole-number width, so 12.0 becomes
    // "12", or "12 Self-lam" for cable tape.
    tapeWidth = when (tapeKind) {
        TapeKind.tubeDia21 -> "Φ21mm"
        TapeKind.tubeDia14 -> "Φ14mm"
        TapeKind.tubeDia10_11 -> "Φ10/Φ11mm"
        TapeKind.tubeDia6 -> "Φ6mm"
        TapeKind.tubeDia5 -> "Φ5mm"
        TapeKind.tubeDia3 -> "Φ3mm"
        else -> {
            tapeWidthFloat.toInt().toString() + if (tapeKind == TapeKind.cable) " Self-lam" else ""
        }
    }

    val barcodeName1 =
        (labelEntity.findObjectFirst(ObjectType.barcodeType, 1) as? BarcodeObject)?.type?.showName
    val barcodeName2 =
        (labelEntity.findObjectFirst(ObjectType.barcodeType, 2) as? BarcodeObject)?.type?.showName

    val hasDate = labelEntity.findObjectFirst(ObjectType.dateType) != null

    // Uses the last border object on the label, not the first; a null list gives a null name.
    val frameName = labelEntity.getObjects(listOf(ObjectType.borderType))?.last()?.let {
        (it as? BorderObject)?.imageName
    }

    val symbolName = (labelEntity.findObjectFirst(ObjectType.imageType, 1) as? ImageObject)?.symbolName

    val hasImage = labelEntity.findObjectFirst(ObjectType.imageType) is ImageObject
    val hasPdf = labelEntity.findObjectFirst(ObjectType.pdfType) is PdfObject
    val hasImport = labelEntity.findObjectFirst(ObjectType.importType) is ImportObject
    val hasNumbering = labelEntity.findObjectFirst(ObjectType.numberingType) is NumberingObject

    // Records only the column count of the first table found, and 0 when the label has no table.
    val maxTableColumn = (labelEntity.findObjectFirst(ObjectType.tableType) as? TableObject)?.let {
        it.numRows
        it.numCols
    } ?: 0

    // Only line, rectangle and ellipse figures get a name; any other figure type gives null and
    // falls back to the default.
    val figureName = labelEntity.findObjectFirst(ObjectType.figureType)
        ?.let {
            when (it) {
                is LineObject -> "line"
                is RectangleObject -> "rectangle"
                is EllipseObject -> "ellipse"
                else -> null
            }
        }

    // The stored font is reported only when the label has text-like objects (text, date,
    // numbering, table) or an import object of subtype 1.
    val fontName = if (labelEntity.getObjects(listOf(
            ObjectType.textType,
            ObjectType.dateType,
            ObjectType.numberingType,
            ObjectType.tableType))
            != null ||
        labelEntity.findObjectFirst(ObjectType.importType, 1) is ImportObject
    ) {
        val fontPreference = context.getSharedPreferences(preferName, Context.MODE_PRIVATE)
        if (fontPreference.contains("Font"))
            fontPreference.getString("Font", "")
        else
            null
    } else {
        null
    }

    val sendLogPreference = context.getSharedPreferences(preferName, Context.MODE_PRIVATE)
    sendLogPreference.edit()
    // A missing SendLog key gives null, which the check below treats the same as false.
    val sendLog: Boolean? = if (sendLogPreference.contains("SendLog"))
        sendLogPreference.getBoolean("SendLog", false)
    else
        null

    if (sendLog == true) {
        val fba = FirebaseAnalytics.getInstance(context.applicationContext)

        val bundle = Bundle()

        bundle.putString(FBAPrintLogDriver.FBAParam.UUID.key, printUUID)
        // Each optional value falls back to that parameter's declared default when it is null.
        bundle.putString(FBAPrintLogDriver.FBAParam.PrinterModel.key,
            printerModel ?: FBAPrintLogDriver.FBAParam.PrinterModel.defaultValue as String?)
        bundle.putInt(FBAPrintLogDriver.FBAParam.TapeLength.key, labelLength)
        bundle.putString(FBAPrintLogDriver.FBAParam.TapeWidth.key, tapeWidth)
        bundle.putInt(FBAPrintLogDriver.FBAParam.PrintCopies.key,
            printCopies ?: FBAPrintLogDriver.FBAParam.PrintCopies.defaultValue as Int)

        bundle.putString(FBAPrintLogDriver.FBAParam.ObjectBarcode1D.key,
            barcodeName1 ?: FBAPrintLogDriver.FBAParam.ObjectBarcode1D.defaultValue as String?)
        bundle.putString(FBAPrintLogDriver.FBAParam.ObjectBarcode2D.key,
            barcodeName2 ?: FBAPrintLogDriver.FBAParam.ObjectBarcode2D.defaultValue as String?)

        bundle.putBoolean(FBAPrintLogDriver.FBAParam.ObjectTimeStamp.key, hasDate)
        bundle.putString(FBAPrintLogDriver.FBAParam.ObjectOuterFrame.key,
            frameName ?: FBAPrintLogDriver.FBAParam.ObjectOuterFrame.defaultValue as String?)

        bundle.putString(FBAPrintLogDriver.FBAParam.ObjectSymbol.key,
            symbolName ?: FBAPrintLogDriver.FBAParam.ObjectSymbol.defaultValue as String?)

        bundle.putBoolean(FBAPrintLogDriver.FBAParam.ObjectImage.key, hasImage)

        bundle.putBoolean(FBAPrintLogDriver.FBAParam.ObjectPDF.key, hasPdf)

        bundle.putBoolean(FBAPrintLogDriver.FBAParam.ObjectCSV.key, hasImport)

        bundle.putBoolean(FBAPrintLogDriver.FBAParam.ObjectConsecutive.key, hasNumbering)

        bundle.putBoolean(FBAPrintLogDriver.FBAParam.ObjectScan.key, isScan)

        bundle.putInt(FBAPrintLogDriver.FBAParam.ObjectTableCol.key, maxTableColumn)

        bundle.putString(FBAPrintLogDriver.FBAParam.ObjectShape.key,
            figureName ?: FBAPrintLogDriver.FBAParam.ObjectShape.defaultValue as String?)

        bundle.putString(FBAPrintLogDriver.FBAParam.ObjectTextFont.key,
            fontName ?: FBAPrintLogDriver.FBAParam.ObjectTextFont.defaultValue as String?)

        FBAPrintLogDriver.FBAParam.Signature.defaultValue
        // The signature field always carries this fixed string.
        bundle.putString(FBAPrintLogDriver.FBAParam.Signature.key, "Sample Tag Maker Document")
        bundle.putInt(FBAPrintLogDriver.FBAParam.TotalPages.key, totalPages)
        bundle.putString(FBAPrintLogDriver.FBAParam.PrintFrom.key, labelEntityFrom)

        AppLogger.debug("FBAPrintLogDriver $bundle")
        // Sends the bundle as a print_log event through the analytics instance obtained above.
        fba.logEvent("print_log", bundle)
    }
}
