/*
 * Two tabs, Property and Position, each tied to a fixed integer rawValue.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

internal enum class TabIndex(val rawValue: Int) {
    Property(0),
    Position(1);

    companion object
}
