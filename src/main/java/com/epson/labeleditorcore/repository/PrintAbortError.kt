/*
 * Records why a print stopped, as a connection status, a status error and a suspend flag, built
 * from defaults, a PrinterStatus or a suspend flag alone.
 */
package com.epson.labeleditorcore.repository

import com.epson.labeleditorcore.entity.PrinterStatus

class PrintAbortError(
    var connectionStatus: PrintConnectionStatus?,
    var error: PrintStatusError?,
    var isSuspend: Boolean = false
) {
    constructor() : this(PrintConnectionStatus.NoError, PrintStatusError.NoError)

    /** (The flag in the getter form its callers use. */
    @JvmName("isSuspendFunction")
    fun isSuspend(): Boolean = isSuspend

    constructor(printerStatus: PrinterStatus?) : this(null, null) {
        this.connectionStatus = printerStatus?.connectStatus
        this.error = printerStatus?.statusError

        if(printerStatus == null) {
            this.connectionStatus = null
            this.error = null
        }
    }

    constructor(isSuspend: Boolean) : this(PrintConnectionStatus.NoError, PrintStatusError.NoError, isSuspend)

    /**
     * True when either field differs from NoError. A default or suspend-only instance gives false,
     * but one built from a null PrinterStatus gives true.
     */
    val isError: Boolean
        get() {
            return ((this.connectionStatus != PrintConnectionStatus.NoError) || (this.error != PrintStatusError.NoError) )
        }
}
