/*
 * Numbers the table menu's four tabs from 0, Layout through Position.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

enum class TabIndex(val rawValue: Int) {
    Layout(0),
    Font(1),
    Spacing(2),
    Position(3);

    companion object
}
