/*
 * Maps a raw string to a SavedView by exact, case-sensitive name match and returns null for
 * anything else.
 */
package com.epson.labeleditorcore

enum class SavedView {
    PrinterSettingView;

    companion object {

        fun fromRawValue(rawValue: String): SavedView? {

            when (rawValue) {
                PrinterSettingView.name -> return PrinterSettingView
            }

            return null
        }
    }
}
