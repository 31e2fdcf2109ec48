/*
 * Four numbering menu tabs, each mapped to its zero-based tab position.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.numbering

enum class TabIndex(val rawValue: Int) {
    Data(0), Font(1), Spacing(2), Position(3);

    companion object
}
