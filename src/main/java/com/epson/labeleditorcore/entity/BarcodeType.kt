/*
 * Lists the supported barcode symbologies and keeps the rules for each type: which BarcodeUtil
 * text-cleaning function applies, the maximum length of 2D codes, a display label and the print
 * SDK barcode type. BarcodeObject uses getFormat when it renders 1D codes and getRestrictionValue
 * for both drawing and validation.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.common.util.BarcodeUtil
import com.epson.lwprint.sdk.LWPrintBarcode

import app.text.TextUtils2

enum class BarcodeType(private val rawValue: String) {
    jan8("jan8"),
    jan13("jan13"),
    code39("code39"),
    code128("code128"),
    upca("upca"),
    upce("upce"),
    nw7("nw7"),
    itf("itf"),
    ean128("ean128"),
    qrcode("qrcode"),
    datamatrix("datamatrix"),
    ;

    fun getRawValue(): String {
        return rawValue
    }

    //---------------------------------------------------------------------------------
    fun getRestrictionValue(value: String, model: DatamatrixShape? = null): String {
        return when (this) {
            code39 -> {
                BarcodeUtil.getCode39RestrictionValue(value)
            }
            code128 -> {
                BarcodeUtil.getCode128RestrictionValue(value)
            }
            nw7 -> {
                BarcodeUtil.getCodabarRestrictionValue(value)
            }
            qrcode -> {
                BarcodeUtil.getQRCodeRestrictionValue(value)
            }
            datamatrix -> {
                BarcodeUtil.getDataMatrixRestrictionValue(value, model!!)
            }
            else -> {
                BarcodeUtil.getNumberRestrictionValue(value)
            }
        }
    }

    //---------------------------------------------------------------------------------
    fun getBarcode2dMaxValue(value: String, model: DatamatrixShape?): Int {
        if (!isBarcode1d()) {
            //QRCode or DataMatrix
            val filterValue = TextUtils2.removeCharacters(value, "0123456789", true)
            val half = value == filterValue
            if (model == DatamatrixShape.rectangle) {
                //DataMatrix Rectangle(rxc)
                return if(half) 98 else 72
            } else if (model == DatamatrixShape.square) {
                //DataMatrix Square(nxn)
                return if(half) 3116 else 2335
            }
            else {
                //QRCode or other DataMatrix shape
                return 692
            }
        }
        return 0
    }

    //---------------------------------------------------------------------------------
    fun isBarcode1d(): Boolean {
        // Only qrcode and datamatrix count as 2D, so ean128 is treated as 1D.
        return !(this == qrcode || this == datamatrix)
    }

    //---------------------------------------------------------------------------------
    fun isLongBarcode(): Boolean {
        // ean128 is not counted here, although it is a 1D type.
        return this == code39 || this == code128 || this == nw7 || this == itf
    }

    //---------------------------------------------------------------------------------
    val showName: String
        get() {
            // This when has no else branch, so adding a constant makes a label here required.
            return when (this) {
                code39 -> "CODE39"
                code128 -> "CODE128"
                nw7 -> "CODABAR"
                qrcode -> "QRCode"
                datamatrix -> "DataMatrix"
                jan8 -> "EAN-8"
                jan13 -> "EAN-13"
                upca -> "UPC-A"
                upce -> "UPC-E"
                itf -> "ITF"
                ean128 -> "EAN-128"
            }
        }

    /**
     * Returns null for qrcode, datamatrix and ean128. Callers that force the result, such as
     * createImage, must not pass those.
     */
    fun getFormat(): LWPrintBarcode.Type? {
        return when (this) {
            code39 -> LWPrintBarcode.Type.CODE39
            code128 -> LWPrintBarcode.Type.CODE128
            nw7 -> LWPrintBarcode.Type.NW7
            jan8 -> LWPrintBarcode.Type.JAN8
            jan13 -> LWPrintBarcode.Type.JAN13
            upca -> LWPrintBarcode.Type.UPCA
            upce -> LWPrintBarcode.Type.UPCE
            itf -> LWPrintBarcode.Type.ITF
            else -> null
        }
    }
}
