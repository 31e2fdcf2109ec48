/*
 * Numbers the table cell menu's tabs and maps raw integers back to them.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

enum class CellMenuTabIndex(val rawValue: Int) {
    Font(0),
    Spacing(1);

    companion object {
        /**
         * Any raw value with no matching tab, such as 2, gives null.
         */
        fun fromRawValue(raw: Int): CellMenuTabIndex? =
            values().firstOrNull { it.rawValue == raw }
    }
}
