/*
 * Maps the three imported-text menu tabs to the indices 0 to 2; fromInt returns null for any other
 * integer.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

enum class ImportTextTabIndex(val rawValue: Int) {
    Font(0),
    Spacing(1),
    Position(2);

    companion object {
        fun fromInt(value: Int): ImportTextTabIndex? {
            return values().firstOrNull { it.rawValue == value }
        }
    }
}
