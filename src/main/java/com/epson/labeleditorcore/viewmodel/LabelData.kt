/*
 * Wraps a TapeLabel for the home list with a published selection flag and tape width and length
 * strings. The strings are built once at construction, so an existing instance keeps the unit it
 * was built with.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import android.content.SharedPreferences

import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TapeLabel

import java.util.Date

import kotlin.math.round

public class LabelData(item: TapeLabel, selected: Boolean, context: Context) {
    var tapeWidth: String = ""
        private set
    var tapeLength: String = ""
        private set

    val tapeLabel = item
    val isSelected = Published(selected)

    fun modificationDate(): Date {
        // A missing fileAttr gives the current time; otherwise fileAttr is read as milliseconds
        // since the epoch.
        if (tapeLabel.fileAttr == null) { return Date() }
        return Date(tapeLabel.fileAttr!!.toLong())
    }

    init {
        val preference: SharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        
        // The unit comes from the stored Unit preference, then from the context, then from the
        // default unit; an unrecognised stored value falls back the same way as a missing one.
        var tempUnit = if (!preference.contains("Unit")) {
            SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
        } else {
            SupportedUnit.fromRawValue(preference.getString("Unit", "")!!) ?:
                SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
        }

        val tapeKind = item.labelEntity.tapeKind

        when (tempUnit) {
            SupportedUnit.mm -> {
                // Millimetres are rounded to a whole number, e.g. 99.6 gives "100" followed by the
                // unit text.
                val tempLength = round(item.labelEntity.tapeLength).toInt()
                tapeLength = "$tempLength${tempUnit.rawValue}"
            }
            SupportedUnit.inch -> {
                // Inches keep two decimals, e.g. a converted 1.9685 becomes 1.97.
                val tempLengthIn = round(UnitUtil.MMToIn(item.labelEntity.tapeLength) * 100.0) / 100.0
                tapeLength = "$tempLengthIn${tempUnit.rawValue}"
            }
            else -> {}
        }
        tapeWidth = tapeKind.showWidth(context, round(item.labelEntity.tapeWidth), tempUnit, true)

    }
}
