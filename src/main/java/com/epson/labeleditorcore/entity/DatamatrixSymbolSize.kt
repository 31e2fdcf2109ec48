/*
 * Lists the Data Matrix symbol sizes, each carrying its rawValue string.
 */
package com.epson.labeleditorcore.entity

enum class DatamatrixSymbolSize(val rawValue: String) {
    minimal("minimal"), small("small"), medium("medium"), large("large")
}
