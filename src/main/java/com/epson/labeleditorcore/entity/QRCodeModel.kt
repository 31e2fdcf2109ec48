/*
 * Names the QR code model by its stored string value.
 */
package com.epson.labeleditorcore.entity

enum class QRCodeModel(val rawValue: String) {
    model1("model1"),
    model2("model2");

}
