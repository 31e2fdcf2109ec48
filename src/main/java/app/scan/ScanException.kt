/*
 * Singleton errors for rejected scan results. ScanResultCallback throws them and picks the shown
 * message key by type; the empty-result case falls back to the generic key.
 */
package app.scan

sealed class ScanException : Exception() {

    /**
     * This is thrown when this app is unable to recognize the barcode format (barcode type).
     */
    object UnsupportedFormatException : ScanException()

    /**
     * This is thrown when this app finds that a scanned barcode (QR code) exceeds the maximum allowed number of digits.
     */
    object MaxValueException : ScanException()

    /**
     * This is thrown when this app can not obtain the barcode character string from the barcode.
     */
    object EmptyResultException : ScanException()
}
