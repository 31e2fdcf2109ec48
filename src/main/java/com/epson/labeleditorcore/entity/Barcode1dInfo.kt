/*
 * Holds 1D barcode options. The DocumentV1 constructor turns null fields into empty strings or
 * false, so no field is ever null. validation returns true for any state.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1

class Barcode1dInfo {

    var nw7StartCode : String ="";
    var nw7StopCode : String ="";
    var checkDigit : Boolean = false;
    var hasText : Boolean = false;

    constructor()

    constructor(barcode1dOption: DocumentV1.Drawable.BarcodeParts.Barcode1dOption) : this() {
        nw7StartCode = barcode1dOption.nw7StartCode ?: ""
        nw7StopCode = barcode1dOption.nw7StopCode ?: ""
        checkDigit = barcode1dOption.checkDigit ?: false
        hasText = barcode1dOption.hasText ?: false
    }

    fun validation() : Boolean {
        return true
    }
}
