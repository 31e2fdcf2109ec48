/*
 * Declares a single check, validation(), that answers true or false.
 */
package com.epson.labeleditorcore.entity

interface ValidationInterface {
    fun validation(): Boolean
}
