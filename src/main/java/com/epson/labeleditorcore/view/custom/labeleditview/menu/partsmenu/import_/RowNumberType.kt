/*
 * Two-valued tag that tells the start-row setting apart from the import-row count.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

enum class RowNumberType {
    StartRow,
    ImportRow
}
