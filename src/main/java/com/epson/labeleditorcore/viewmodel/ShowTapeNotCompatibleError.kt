/*
 * Publishes the shared tape-not-compatible error so observers of applicationError can react.
 */
package com.epson.labeleditorcore.viewmodel

import app.printer.error.PrintError

fun PrintPreviewViewModel.showTapeNotCompatibleError() {
    applicationError
            .setValue(PrintError.TapeNotCompatibleError)
}
