/*
 * Looks up printer and tape definitions in plist assets shipped with the app, each parsed into a
 * list of string-keyed maps. Every call reopens and reparses its asset; an IOException is logged
 * and leaves an empty list, so the search yields null or an empty result. Also supplies a flag
 * value and marks a view's full area as excluded from system gestures.
 */
package app.printer

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.lwprint.sdk.formdata.PlistParser
import flags.Flag
import flags.FlagDefinitions
import flags.FlagSupplier
import flagvalues.FlagValueHolder
import gesture.GestureExclusionHelper
import logging.AppLogger
import java.io.IOException

object PrinterDataLoader : FlagSupplier, GestureExclusionHelper {

    /**
     * Returns whatever the FlagValueHolder singleton reads.
     */
    override fun get(): Any? {
        val flag: Flag<Long> = FlagDefinitions.longFlag
        return FlagValueHolder.getInstance().read()
    }

    /**
     * Returns the first entry whose Name contains name as a substring, so searching "ab" also
     * matches "ab-2"; null if none match.
     */
    fun findDiscoverPrinterByName(context: Context, name: String): HashMap<String, Any>? {

        var printerHashMaps: List<HashMap<String, Any?>?> = ArrayList()
        try {
            val inputStream = context.resources.assets.open(
                "plist/Printer/DiscoverPrinter_Retriever${Extension.plist.rawValue}"
            )
            // A root that is not a list throws ClassCastException, which the IOException handler
            // does not catch.
            printerHashMaps = PlistParser.parse(inputStream, true) as List<HashMap<String, Any?>?>
            inputStream.close()
        } catch (e: IOException) {
            AppLogger.logger.error(e.toString())
        }

        for (result in printerHashMaps) {
            val currentPrinterName = result?.get("Name").toString()
            if (currentPrinterName.contains(name)) {
                return result as HashMap<String, Any>?
            }
        }

        return null
    }

    fun findTapeConfig(context: Context, width: Double, kind: TapeKind): HashMap<String, Any?>? {
        var tapeConfigHashMaps: List<HashMap<String, Any?>?> = ArrayList()
        try {
            val inputStream = context.resources.assets.open(
                "plist/Printer/DefaultPrinter_Retriever${Extension.plist.rawValue}"
            )
            tapeConfigHashMaps = PlistParser.parse(inputStream, true) as List<HashMap<String, Any?>?>
            inputStream.close()
        } catch (e: IOException) {
            AppLogger.logger.error(e.toString())
        }

        for (result in tapeConfigHashMaps) {

            val currentTapeWidth = result?.get("TapeWidth").toString()
            val currentKind = result?.get("TapeKind").toString()

            // Width is truncated before comparing as text, so 12.7 becomes "12" and matches a
            // TapeWidth that prints as 12; the kind name is converted with TapeKind.fromKindName
            // before comparing.
            if (currentTapeWidth == width.toInt().toString()
                && TapeKind.fromKindName(currentKind).equals(kind)
            ) {

                return result

            }
        }

        return null
    }

    fun loadDiscoverPrinterNames(context: Context): List<String> {
        val resultListReturn = ArrayList<String>()
        var resultList: List<HashMap<String, Any?>?> = ArrayList()
        try {
            val inputStream = context.resources.assets.open(
                "plist/Printer/DiscoverPrinter_Retriever${Extension.plist.rawValue}"
            )
            resultList = PlistParser.parse(inputStream, true) as List<HashMap<String, Any?>?>
            inputStream.close()
        } catch (e: IOException) {
            AppLogger.logger.error(e.toString())
        }

        for (result in resultList) {
            // A null entry or a missing Name adds the text "null".
            resultListReturn.add(result?.get("Name").toString())
        }
        return resultListReturn
    }

    /**
     * Maps 0 through 6 to the next number and everything else to 0, e.g. 6 gives 7 while 7 and -1
     * give 0.
     */
    fun shiftIndexUp(index: Int): Int {
        when (index) {
            0 -> {
                return 1
            }
            1 -> {
                return 2
            }
            2 -> {
                return 3
            }
            3 -> {
                return 4
            }
            4 -> {
                return 5
            }
            5 -> {
                return 6
            }
            6 -> {
                return 7
            }
        }
        return 0
    }

    override fun setGestureExclusionRects(composeView: View, width: Int, height: Int) {
        // Replaces any existing exclusion list with a single rect from the origin to width by
        // height.
        composeView.systemGestureExclusionRects = mutableListOf(Rect(0, 0, width, height))
    }
}
