/*
 * Models every failure a printing flow can report as one sealed hierarchy, where most cases are
 * singletons and a few carry text or a callback. NoError stands for the absence of a failure.
 * toAlert turns any case into an AlertContent built from a title string and a message string, and
 * hasError tells whether a real failure is present.
 */
package app.printer.error

sealed class PrintError {

    object BarcodeInputError : PrintError()
    /**
     * Because this data class holds a lambda, equality compares action by reference, so instances
     * built with different lambdas are unequal even with the same message.
     */
    data class BarcodeScanError(val action: () -> Unit, val message: String) : PrintError()
    object PrinterConnectError : PrintError()
    data class PrintTapeWidthError(val message: String) : PrintError()
    data class ConnectTapeWidthError(val message: String) : PrintError()
    object LoadError : PrintError()
    object ImageLoadError : PrintError()
    object FileSizeLimitError : PrintError()
    object FileReadError : PrintError()
    object FileFormatError : PrintError()
    object FileTypeError : PrintError()
    object FileStructureError : PrintError()
    object FileContentError : PrintError()
    object FileVersionError : PrintError()
    data class PrinterError(val message: String) : PrintError()
    object TapeNotCompatibleError : PrintError()
    object SaveError : PrintError()
    object SaveLimitReachedError : PrintError()
    object SaveUpperLimitExceededError : PrintError()
    object LemdOutOfRangeError : PrintError()
    object CameraPermissionDeniedError : PrintError()
    data class PermissionDenied(val message: String) : PrintError()
    /**
     * Wraps an exception that no other case covers; its alert falls back to an empty message when
     * localizedMessage is null.
     */
    data class UndefinedError(val error: Exception) : PrintError()
    object DataLoadError : PrintError()

    object NoError : PrintError()
    
    fun toAlert(): AlertContent {
        /**
         * The when is exhaustive over the sealed class, so a new subclass does not compile until a
         * branch is added here. Most cases pair a fixed title key with a fixed message key.
         * BarcodeScanError, PrinterError, PermissionDenied and the two tape-width cases pass their
         * carried text as the message instead, and the tape-width and save-limit-reached cases use
         * their own titles. The five file format, type, structure, content and version cases share
         * one message, as do the three load cases.
         */
        return when (this) {
            is BarcodeInputError -> AlertContent("alert_title_error", "view_error_barcode_input_message")
            is BarcodeScanError -> AlertContent("alert_title_error", this.message)
            is PrinterConnectError -> AlertContent("alert_title_error", "view_error_connect_printer_message")
            is PrintTapeWidthError -> AlertContent("tape_confirm_message_print", this.message)
            is ConnectTapeWidthError -> AlertContent("tape_confirm_message_update", this.message)
            is LoadError -> AlertContent("alert_title_error", "view_error_load_error_message")
            is ImageLoadError -> AlertContent("alert_title_error", "view_error_load_error_message")
            is FileSizeLimitError -> AlertContent("alert_title_error", "view_error_file_size_limit_error_message")
            is FileReadError -> AlertContent("alert_title_error", "common_file_read_error")
            is FileFormatError -> AlertContent("alert_title_error", "view_error_file_format_message")
            is FileTypeError -> AlertContent("alert_title_error", "view_error_file_format_message")
            is FileStructureError -> AlertContent("alert_title_error", "view_error_file_format_message")
            is FileContentError -> AlertContent("alert_title_error", "view_error_file_format_message")
            is FileVersionError -> AlertContent("alert_title_error", "view_error_file_format_message")
            is PrinterError -> AlertContent("alert_title_error", this.message)
            is TapeNotCompatibleError -> AlertContent("alert_title_error", "view_error_tape_not_compatible_error_message")
            is SaveError -> AlertContent("alert_title_error", "view_error_save_error_message")
            is SaveLimitReachedError -> AlertContent("common_caution", "view_error_save_reached_the_upper_limit_message")
            is SaveUpperLimitExceededError -> AlertContent("alert_title_error", "view_error_save_upper_limit_over_message")
            is LemdOutOfRangeError -> AlertContent("alert_title_error", "view_error_lemd_out_of_range_message")
            is CameraPermissionDeniedError -> AlertContent("alert_title_error", "permission_denied_camera")
            is PermissionDenied -> AlertContent("alert_title_error", this.message)
            is UndefinedError -> AlertContent("alert_title_error", this.error.localizedMessage ?: "")
            is DataLoadError -> AlertContent("alert_title_error", "view_error_load_error_message")
            is NoError -> AlertContent("alert_title_error", "")
        }
    }

    /**
     * Returns true for every case except the single NoError instance.
     */
    fun hasError(): Boolean {
        return this != NoError
    }
}
