/*
 * Declares a private set of status constants visible only in this file.
 */
package com.epson.labeleditorcore.entity

private enum class Status {
    EI,
    ER,
    ST,
    TR,
    TW,
    TO,
    Operation
}
