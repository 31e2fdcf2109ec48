/*
 * Declares a file-private tab index enum whose only entry is Position, raw value 0.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.multiselect.common

private enum class TabIndex(val rawValue: Int) {
    Position(0);

    companion object
}
