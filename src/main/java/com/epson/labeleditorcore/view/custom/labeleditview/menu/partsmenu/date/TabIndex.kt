/*
 * Numbers the four tabs, Format through Position, from 0 to 3.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.date

internal enum class TabIndex(val rawValue: Int) {
    Format(0),
    Font(1),
    Spacing(2),
    Position(3);

    companion object
}
