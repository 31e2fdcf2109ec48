/*
 * Option kinds, each paired with its serialized rawValue string.
 */
package com.epson.labeleditorcore.entity

enum class NumberingType(val rawValue: String) {
    numeric("numeric"),
    string("string")
}
