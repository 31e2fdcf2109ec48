/*
 * Cancel of the message shown while a print is suspended: the pending print is given up and the
 * suspension cleared.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.ApplicationData

object SuspendCancelAction : () -> Unit {
    override fun invoke() {
        ApplicationData.isPrintPending = false
        ApplicationData.abortError.isSuspend = false
    }
}
