/*
 * Maps a printing-phase update from the repository onto printPhase, replacing only the phase while
 * carrying over the current wifi and printCanceled values.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.repository.PrintPrintingPhase

fun PrintPreviewViewModel.updatePrintPhase(value: PrintPrintingPhase) {
    when (value) {
        PrintPrintingPhase.Prepare -> {
            // value is read but not used
            ApplicationData.isLabelPrinting
            // printPhase must already hold a value, because each !! read throws
            // NullPointerException otherwise.
            printPhase.setValue(
                PrintPhaseWithPrinter(
                    PrintPhase.Prepare,
                    printPhase.value!!.wifi,
                    printPhase.value!!.printCanceled
                )
            )
        }
        // Copies wifi and printCanceled forward the same way as Prepare, so both survive every
        // phase change.
        PrintPrintingPhase.Processing -> printPhase
                .setValue(
                    PrintPhaseWithPrinter(
                        PrintPhase.Processing,
                        printPhase.value!!.wifi,
                        printPhase.value!!.printCanceled
                    )
                )
        PrintPrintingPhase.WaitingForPrint -> printPhase
                .setValue(
                    PrintPhaseWithPrinter(
                        PrintPhase.WaitingForPrint,
                        printPhase.value!!.wifi,
                        printPhase.value!!.printCanceled
                    )
                )
        // Complete always throws IllegalStateException through check(false), and every other phase
        // is ignored.
        PrintPrintingPhase.Complete -> check(false)
        else -> Unit
    }
}
