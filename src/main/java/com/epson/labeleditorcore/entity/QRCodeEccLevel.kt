/*
 * Maps QR error-correction names to the LWPrint SDK levels.
 */
package com.epson.labeleditorcore.entity

import com.epson.lwprint.sdk.LWPrintQRCode

enum class QRCodeEccLevel(val rawValue: String) {
    low("low"),
    medium("medium"),
    high("high"),
    quartile("quartile");

    /**
     * The names differ between the two: medium maps to Middle and quartile maps to Quality.
     */
    val errorCorrectionLevel get() = when (this) {
        low -> LWPrintQRCode.DataCorrectQuality.Low
        medium -> LWPrintQRCode.DataCorrectQuality.Middle
        high -> LWPrintQRCode.DataCorrectQuality.High
        quartile -> LWPrintQRCode.DataCorrectQuality.Quality
    }
}
