package formatting

import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintStatusError
import java.util.Locale

/**
 * Turns a print abort into the string key of its message: a connection failure gives
 * printer_error_connection_NNNNN (a DeviceError that carries the printer's status gives that
 * status's key), a printer status error printer_error_status_NNNNN (a negative,
 * device-side status printer_error_device_NNNNN), with NNNNN the code's magnitude in five digits,
 * and an abort that carries neither printer_error_internal_00000.
 */
class ExceptionFormatter {
    fun format(error: PrintAbortError): String {
        val connection = error.connectionStatus
        val status = error.error
        val statusTells = status != null && status != PrintStatusError.NoError
        return when {
            // DeviceError says that the printer's own status tells what happened
            connection != null && connection != PrintConnectionStatus.NoError &&
                !(connection == PrintConnectionStatus.DeviceError && statusTells) ->
                "printer_error_connection_%05d".format(Locale.ROOT, -connection.rawValue)
            status != null && statusTells ->
                if (status.rawValue > 0) "printer_error_status_%05d".format(Locale.ROOT, status.rawValue)
                else "printer_error_device_%05d".format(Locale.ROOT, -status.rawValue)
            else -> "printer_error_internal_00000"
        }
    }
}
