/*
 * Declares one query with which an implementer reports whether it needs binarization.
 */
package com.epson.labeleditorcore.entity

interface BinarizationInterface {
    fun isNeedBinarization(): Boolean
}
