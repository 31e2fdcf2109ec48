/*
 * Declares the set of status constants, the keys of a raw printer status map.
 */
package com.epson.labeleditorcore.entity

internal enum class Status {
    EI,
    ER,
    ST,
    TR,
    TW,
    TO,
    Operation
}
