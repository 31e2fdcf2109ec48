/*
 * Names the QR symbol size steps by their stored string values.
 */
package com.epson.labeleditorcore.entity

enum class QRCodeSymbolSize(val rawValue: String) {
    minimal("minimal"),
    small("small"),
    medium_small("medium_small"),
    medium("medium"),
    large("large");
}
