/*
 * Numbers the shape menu's tabs by their position in the tab row.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

enum class TabIndex(val rawValue: Int) {
    Style(0),
    Position(1);

    companion object
}
