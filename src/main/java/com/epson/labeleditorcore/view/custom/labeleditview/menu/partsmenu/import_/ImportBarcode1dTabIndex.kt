/*
 * Maps the two tabs of the imported 1D barcode menu to integer indices; fromInt returns null when
 * nothing matches.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

enum class ImportBarcode1dTabIndex(val rawValue: Int) {
    Property(0),
    Position(1);

    companion object {
        fun fromInt(value: Int): ImportBarcode1dTabIndex? {
            return values().firstOrNull { it.rawValue == value }
        }
    }
}
