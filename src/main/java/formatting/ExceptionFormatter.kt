package formatting

import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintConnectionStatus
import com.epson.labeleditorcore.repository.PrintStatusError

/**
 * Turns a print abort into the string key of its message: a connection failure gives
 * printer_error_connection_NNNNN, a printer status error printer_error_status_NNNNN (a negative,
 * device-side status printer_error_device_NNNNN), with NNNNN the code's magnitude in five digits,
 * and an abort that carries neither printer_error_internal_00000.
 */
class ExceptionFormatter {
    fun format(error: PrintAbortError): String {
        val connection = error.connectionStatus
        val status = error.error
        return when {
            connection != null && connection != PrintConnectionStatus.NoError ->
                "printer_error_connection_%05d".format(-connection.rawValue)
            status != null && status != PrintStatusError.NoError ->
                if (status.rawValue > 0) "printer_error_status_%05d".format(status.rawValue)
                else "printer_error_device_%05d".format(-status.rawValue)
            else -> "printer_error_internal_00000"
        }
    }
}
