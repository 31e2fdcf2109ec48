/*
 * Maps the integer connection codes a printer reports to named states, with zero as NoError and
 * every failure negative.
 */
package com.epson.labeleditorcore.repository

enum class PrintConnectionStatus(val rawValue: Int) {
    NoError(0),
    ConnectionFailed(-1),
    Disconnected(-2),
    DeviceBusy(-3),
    OutOfMemory(-4),
    DeviceError(-5),
    CommunicationError(-6),
    OtherUsing(-1000);

    companion object {
        private fun errorConvertForDebug(printConnectionStatus: Int): Int {
            // for debug
            val cs = when (printConnectionStatus) {
                0 -> {
                    val lod = OtherUsing.rawValue
                    lod
                }
                else -> printConnectionStatus
            }
            return cs
        }

        /**
         * Returns the first entry whose rawValue matches, and unmatched codes fall back to
         * NoError, so fromInt(-7) yields NoError.
         */
        fun fromInt(index: Int): PrintConnectionStatus {
            return PrintConnectionStatus.values().firstOrNull() { it.rawValue == index } ?: PrintConnectionStatus.NoError
        }
    }
}
