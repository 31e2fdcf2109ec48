/*
 * Wraps a tape-width confirmation callback. Each tape kind and width it receives is logged first,
 * then passed unchanged to that callback.
 */
package com.epson.labeleditorcore.viewmodel

import app.datastore.PrintTapeKindAndWidth
import logging.AppLogger

internal class TapeKindAndWidthHandler(
    private val confirmTapeWidth: (PrintTapeKindAndWidth) -> Unit,
) : (PrintTapeKindAndWidth) -> Unit {

    override fun invoke(kindAndWidth: PrintTapeKindAndWidth) {
        AppLogger.write("$kindAndWidth")
        confirmTapeWidth.invoke(kindAndWidth)
    }

}
