/*
 * Chooses a date label's picker from its date and time format parts: both non-empty gives
 * DateTime, only one gives Date or Time, and neither gives null.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts

enum class PickerMode {
    Date, Time, DateTime;

    companion object {
        fun fromDateTimeFormat(dateFormat: String, timeFormat: String): PickerMode? {
            return when {
                dateFormat.isNotEmpty() && timeFormat.isNotEmpty() -> DateTime
                dateFormat.isNotEmpty() -> Date
                timeFormat.isNotEmpty() -> Time
                else -> null
            }
        }
    }
}
