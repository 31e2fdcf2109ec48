/*
 * Tabs of the multi-select text menu, keyed by zero-based tab position.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.multiselect.text

enum class TabIndex(val rawValue: Int) {
    Font(0),
    Position(1);

    companion object
}
