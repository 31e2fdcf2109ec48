/*
 * Text menu tabs, each with the integer raw value matched against stored tab indexes.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

internal enum class TabIndex(val rawValue: Int) {
    Font(0),
    Spacing(1),
    Position(2);

    companion object
}
