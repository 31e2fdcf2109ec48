/*
 * Lists the Data Matrix shapes, each with a stored rawValue and the LWPrintDataMatrix shape type
 * it maps to.
 */
package com.epson.labeleditorcore.entity

import com.epson.lwprint.sdk.LWPrintDataMatrix

enum class DatamatrixShape(val rawValue: String) {
    square("square"), rectangle("rectangle");

    val datamatrixShape: LWPrintDataMatrix.ShapeType
        get() = when (this) {
            square -> LWPrintDataMatrix.ShapeType.Square
            rectangle -> LWPrintDataMatrix.ShapeType.Rectangle
        }
}
