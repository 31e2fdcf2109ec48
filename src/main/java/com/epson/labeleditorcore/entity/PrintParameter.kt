/*
 * Loads saved print settings from the app's private shared preferences into nullable fields. It
 * then turns them into the key/value map sent with a print job. build fills every field, falling
 * back to a default for any missing preference. makeParam leaves out fields that are still null,
 * and always adds a print speed and two confirmation flags.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import logging.AppLogger
import app.datastore.PrintSpeedOptionSet

class PrintParameter {

    companion object {
        fun build(context: Context): PrintParameter {
            val parameter = PrintParameter()

            // A missing copies entry is read as 0.
            parameter.copies = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).run {
                edit()
                getInt("PrintCopies", 0)
            }
            parameter.tapeCut = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).run {
                edit()
                // Tape cut is stored as a boolean and sent as a code: true, which is also the
                // default, becomes 0, and false becomes 2.
                if (getBoolean("TapeCut", true)) 0 else 2
            }
            parameter.halfCut = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).run {
                edit()
                getBoolean("HalfCut", false)
            }
            parameter.printSpeed = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).run {
                edit()
                getBoolean("PrintSpeed", false)
            }
            parameter.density = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).run {
                edit()
                getInt("PrintDensity", 0)
            }
            parameter.tapeWidth = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).run {
                edit()
                // A missing tape width reads as None's raw value, and fromInt turns it back into
                // the enum.
                LWPrintTapeWidthEnum.fromInt(getInt("PrinterTapeWidth", LWPrintTapeWidthEnum.None.rawValue))
            }

            return parameter
        }
    }

    // region Public

    var copies: Int? = null
    var tapeCut: Int? = null
    var halfCut: Boolean? = null
    var printSpeed: Boolean? = null
    var density: Int? = null
    var tapeWidth: LWPrintTapeWidthEnum? = null

    /**
     * Speed precedence: the saved PrintSpeed flag forces LowSpeed. Otherwise BIT_1 in the option
     * set gives LowSpeed, BIT_2 gives MiddleSpeed, and anything else gives HighSpeed. For example,
     * flag false with only BIT_2 set gives MiddleSpeed.
     */
    fun makeParam(printSpeedOpt: PrintSpeedOptionSet): Map<String, Any>
    {
        AppLogger.debug("printSpeedOpt:" + printSpeedOpt)
        var printSpeedValue = LWPrintPrintSpeedEnum.HighSpeed.rawValue
        if (printSpeed == true) {
            printSpeedValue = LWPrintPrintSpeedEnum.LowSpeed.rawValue
            AppLogger.debug("LWPrintPrintSpeed.PrintSpeedLow")
        }
        else if (PrintSpeedOptionSet.BIT_1.intersects(printSpeedOpt)) {
            printSpeedValue =  LWPrintPrintSpeedEnum.LowSpeed.rawValue
            AppLogger.debug("LWPrintPrintSpeed.PrintSpeedLow")
        }
        else if (PrintSpeedOptionSet.BIT_2.intersects(printSpeedOpt)) {
            printSpeedValue =  LWPrintPrintSpeedEnum.MiddleSpeed.rawValue
            AppLogger.debug("LWPrintPrintSpeed.PrintSpeedMiddle")
        }

        val params: MutableMap<String, Any> = HashMap()
        copies?.let {
            params["ParameterKeyCopies"] = it
        }
        tapeCut?.let {
            params["ParameterKeyTapeCut"] = it
        }
        halfCut?.let {
            // Half cut is sent as 1 or 0, not as a boolean.
            params["ParameterKeyHalfCut"] = if (it) 1 else 0
        }
        params["ParameterKeyPrintSpeed"] = printSpeedValue
        density?.let {
            params["ParameterKeyDensity"] = it
        }
        tapeWidth?.let {
            params["ParameterKeyTapeWidth"] = it.rawValue
        }
        // These two flags are always true, whatever the saved preferences say.
        params["ParameterKeyTapeWidthConfirmationRequired"] = true
        params["ParameterKeyOtherUsingWaitingRequired"] = true
        return params
    }

    // endregion
}
