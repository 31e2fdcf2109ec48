/*
 * Turns a raw status map, keyed by Status enum names, into a typed error, a connection state and a
 * to value. The untouched map is also kept in originalStatus.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintStatusError

class PrinterStatus {
    // region publicMethod

    companion object {
        /**
         * A key missing from the map leaves its field null. Present values go through each type's
         * fromInt.
         */
        fun build(status: Map<String, Int>): PrinterStatus {
            val status1 = PrinterStatus()
            status[Status.ER.name]?.let {
                status1.statusError = PrintStatusError.fromInt(it)
            }
            status[Status.ST.name]?.let {
                status1.connectStatus = PrintConnectionStatus.fromInt(it)
            }
            status[Status.TO.name]?.let {
                status1.to = it
            }
            status1.originalStatus = status
            return status1
        }
    }

    var statusError: PrintStatusError? = null
    var connectStatus: PrintConnectionStatus? = null
    var to: Int? = null
    var originalStatus: Map<String, Int>? = null

    // endregion
}
