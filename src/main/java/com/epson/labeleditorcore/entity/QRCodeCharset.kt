/*
 * Names the character set of the QR code data by its stored string value.
 */
package com.epson.labeleditorcore.entity

enum class QRCodeCharset(val rawValue: String) {
    utf8("utf8");
}
