/*
 * Lists the tape kinds: plain tape, a generic tube, six tube diameters and cable. Predicates sort
 * kinds into plain, specialized and tube groups, and those groups drive the display helpers.
 * tubeWidth maps diameters to a width, while kindName and showWidth pick localized strings. The
 * companion parses stored enum names or display names and falls back to tape for any unknown
 * string.
 */
package com.epson.labeleditorcore.entity

import android.content.Context

import com.epson.labeleditorcore.common.util.SupportedLabelWidth
import com.epson.labeleditorcore.common.util.SupportedUnit

import app.text.TextUtils2.Companion.getLocalizedString

enum class TapeKind {
    tape, tube, tubeDia3, tubeDia5, tubeDia6, tubeDia10_11, tubeDia14, tubeDia21, cable;

    fun isNormalTape(): Boolean {
        return this == tape
    }

    fun isSpecializedTape(): Boolean {
        return this != tape
    }

    fun isTubeTape(): Boolean {
        // Covers every kind except tape and cable, so cable counts as specialized but not as a
        // tube.
        return (this == tube) or (this == tubeDia3) or (this == tubeDia5) or (this == tubeDia6) or (this == tubeDia10_11) or (this == tubeDia14) or (this == tubeDia21)

    }

    /**
     * Only the diameter kinds have a width; tube, tape and cable give 0.
     */
    val tubeWidth: Int
        get() {
            return when (this) {
                tubeDia3, tubeDia5 -> 6
                tubeDia6, tubeDia10_11 -> 12
                tubeDia14 -> 18
                tubeDia21 -> 24
                else -> 0
            }
        }

    /**
     * Tape yields an empty string, so plain tape gets no kind label.
     */
    fun kindName(context: Context): String {
        if (isTubeTape()) {
            return getLocalizedString("tape_kind_hst", context)
        }
        return when (this) {
            cable -> getLocalizedString("tape_kind_selflam", context)
            else -> ""
        }
    }

    /**
     * Tubes show their localized diameter caption unless isRawWidth is set. In mm the width is
     * truncated, so 12.7 becomes 12 followed by the unit's raw value. Other units look up the
     * caption by integer width and fall back to MM4 when no supported width matches.
     */
    fun showWidth(context: Context, width: Double, unit: SupportedUnit, isRawWidth: Boolean): String {
        if (!isTubeTape() || isRawWidth) {
            return if (unit == SupportedUnit.mm) {
                width.toInt().toString() + unit.rawValue
            } else {
                (SupportedLabelWidth.fromRawValue(width.toInt())
                    ?: SupportedLabelWidth.MM4).inchCaption +
                        unit.rawValue
            }
        } else {
            return when (this) {
                tubeDia3 -> getLocalizedString("tape_hst3", context)
                tubeDia5 -> getLocalizedString("tape_hst5", context)
                tubeDia6 -> getLocalizedString("tape_hst6", context)
                tubeDia10_11 -> getLocalizedString("tape_hst1011", context)
                tubeDia14 -> getLocalizedString("tape_hst14", context)
                tubeDia21 -> getLocalizedString("tape_hst21", context)
                else -> ""
            }
        }
    }

    companion object {
        /**
         * Tape's own name and any unknown or empty string reach the else branch and map to tape,
         * so parsing never fails.
         */
        fun fromRawValue(rawValue: String): TapeKind {
            return when (rawValue) {
                tube.name -> tube
                tubeDia3.name -> tubeDia3
                tubeDia5.name -> tubeDia5
                tubeDia6.name -> tubeDia6
                tubeDia10_11.name -> tubeDia10_11
                tubeDia14.name -> tubeDia14
                tubeDia21.name -> tubeDia21
                cable.name -> cable
                else -> tape
            }
        }
        fun fromKindName(kindName: String): TapeKind {
            return when (kindName) {
                "Tube" -> tube
                "\u00d83" -> tubeDia3
                "\u00d85" -> tubeDia5
                "\u00d86" -> tubeDia6
                "\u00d810/\u00d811" -> tubeDia10_11
                "\u00d814" -> tubeDia14
                "\u00d821" -> tubeDia21
                "Cable" -> cable
                else -> tape
            }
        }
    }
}
