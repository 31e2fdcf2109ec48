/*
 * Formats a byte array as space-separated, two-digit uppercase hex, one pair per byte.
 */
package com.epson.lwprint.sdk;

public final class LWPrintUtil {
    private LWPrintUtil() {
    }

    /** "1B 7B 03" for {0x1B, 0x7B, 0x03}. */
    public static String toHexString(byte[] data) {
        // Null gives an empty string rather than an exception.
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The mask turns a byte such as -117 into the int 139, printed as 8B.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
