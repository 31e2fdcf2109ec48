/*
 * Enumerates the data attribute kinds, each carrying its rawValue string.
 */
package com.epson.labeleditorcore.entity

enum class DataAttr(val rawValue: String) {

        text("text"), barcode1("barcode1"), barcode2("barcode2");
}
