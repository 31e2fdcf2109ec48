/*
 * Holds 2D barcode settings: QR model, error correction level, symbol size and charset, and
 * Datamatrix shape, size and macro. Every field starts null with the no-argument constructor.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1

class Barcode2dInfo {

    var qrModel : QRCodeModel? = null;
    var qrEcc : com.epson.labeleditorcore.entity.QRCodeEccLevel? = null;
    var qrSize : com.epson.labeleditorcore.entity.QRCodeSymbolSize? = null;
    var qrCharset : com.epson.labeleditorcore.entity.QRCodeCharset? = null;
    var dmShape : com.epson.labeleditorcore.entity.DatamatrixShape? = null;
    var dmSize : com.epson.labeleditorcore.entity.DatamatrixSymbolSize? = null;
    var dmMacro : com.epson.labeleditorcore.entity.DatamatrixMacro? = null;

    constructor()

    /**
     * Copies each field as-is with no defaults, unlike Barcode1dInfo, so a null in the option
     * stays null here.
     */
    constructor(barcode2dOption: DocumentV1.Drawable.BarcodeParts.Barcode2dOption) : this() {
        qrModel = barcode2dOption.qrModel;
        qrEcc = barcode2dOption.qrEcc;
        qrSize = barcode2dOption.qrSize;
        qrCharset = barcode2dOption.qrCharset;
        dmShape = barcode2dOption.dmShape;
        dmSize = barcode2dOption.dmSize;
        dmMacro = barcode2dOption.dmMacro;
    }
}
