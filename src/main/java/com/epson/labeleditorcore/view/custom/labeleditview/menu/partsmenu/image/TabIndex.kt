/*
 * Gives the image menu's two tabs the integer indices that the tab row selects by.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image

enum class TabIndex(val rawValue: Int) {
    Property(0),
    Position(1);

    companion object {}
}
