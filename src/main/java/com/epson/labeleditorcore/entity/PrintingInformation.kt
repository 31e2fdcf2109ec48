/*
 * Reports progress or failure of a print job. Built from a phase, it also gets a default
 * PrintAbortError, so printError is never null while printPrintingPhase may be.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintPrintingPhase

class PrintingInformation(printError: PrintAbortError) {
    // region publicMethod

    var printPrintingPhase: PrintPrintingPhase? = null
    var printError: PrintAbortError

    init {
        this.printError = printError
    }

    constructor(printPrintingPhase: PrintPrintingPhase) : this(PrintAbortError()) {
        this.printPrintingPhase = printPrintingPhase

    }

    // endregion
}
