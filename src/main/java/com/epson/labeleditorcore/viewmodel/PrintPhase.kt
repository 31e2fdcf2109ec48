/*
 * Stages of a print job, from None through the working stages to Complete or Error.
 */
package com.epson.labeleditorcore.viewmodel

enum class PrintPhase {
    None,
    GettingStatus,
    WaitingForOtherUsing,
    Prepare,
    Processing,
    WaitingForPrint,
    Suspended,
    Complete,
    Error;

    /**
     * None, Suspended, Complete and Error are not progress; only WaitingForPrint counts as
     * printing.
     */
    fun isProgress(): Boolean {
        return when (this) {
            GettingStatus, WaitingForOtherUsing, Prepare, Processing, WaitingForPrint -> true
            else -> false
        }
    }

    fun isPrinting(): Boolean {
        return when (this) {
            WaitingForPrint -> true
            else -> false
        }
    }
}
