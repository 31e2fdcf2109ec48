/*
 * Declares a sealed exception family with a single unknown-failure case.
 */
package app.printer.error

sealed class PrintException: Exception() {
    object UnknownPrintException : PrintException()
}
