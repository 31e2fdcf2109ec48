/*
 * Returns SupportedUnit raw values: mm by default, and inch only when the default locale's country
 * is the US.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import java.util.Locale

class LabelUnit {
    fun defaultUnit() = SupportedUnit.mm.rawValue
    fun preferredUnit(context: Context) = Locale.getDefault().country.run {
        if (this == Locale.US.country) SupportedUnit.inch else SupportedUnit.mm
    }.rawValue
}
