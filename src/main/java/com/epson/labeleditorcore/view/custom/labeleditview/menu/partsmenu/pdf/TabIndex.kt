/*
 * Tab positions of the PDF menu; PdfMenu finds the selected one by rawValue.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.pdf

internal enum class TabIndex(val rawValue: Int) {
    Property(0), Position(1);

    companion object
}
