/*
 * Holds a ZERO constant and the lowercase hex digit characters as bytes.
 */
package app.hex

object HexDigits {

    const val ZERO = 0

    private val HEX_DIGITS = "0123456789abcdef".toByteArray()

}
