/*
 * A private tab enum whose only entry, Position, has raw index 0.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame

private enum class TabIndex(val rawValue: Int) {
    Position(0);

    companion object
}
