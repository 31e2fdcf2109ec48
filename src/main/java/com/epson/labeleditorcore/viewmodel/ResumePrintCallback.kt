/*
 * Adapts an optional handler into a plain function that forwards each tape kind and width, and
 * does nothing when the handler is null.
 */
package com.epson.labeleditorcore.viewmodel

import app.datastore.PrintTapeKindAndWidth

class ResumePrintCallback(private val confirmTapeWidth: ((PrintTapeKindAndWidth) -> kotlin.Unit)?):
    Function1<PrintTapeKindAndWidth, Unit> {
    override fun invoke(printTapeKindAndWidth: PrintTapeKindAndWidth) {
        if (confirmTapeWidth != null) {
            confirmTapeWidth.invoke(printTapeKindAndWidth)
        }
    }
}
