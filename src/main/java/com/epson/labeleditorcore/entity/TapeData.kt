/*
 * Holds a tape's kind, width, length, margin and optional colors, built from explicit values or
 * from a document TapeConfig. Only the TapeConfig constructor runs validation. It clamps length to
 * 10–1000 and width to the first and last entries of Constants.fontSizes, and stores in
 * validationResult whether the input was already in range.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Color

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.json.DocumentV1

class TapeData() {
    var kind: TapeKind = TapeKind.tape
    var width = 12.0
    var length = 40.0
    var autoLength = true
    var margin = 1.0
    var validationResult: Boolean = true
    var backColor: Color? = null
    var textColor: Color? = null
    var printPaste: Int? = null

    constructor(
        width: Double,
        length: Double,
        autoLength: Boolean,
        margin: Double,
        kind: TapeKind
    ) : this(
    ) {
        this.width = width
        this.length = length
        this.autoLength = autoLength
        this.margin = margin
        this.kind = kind
    }

    /**
     * Validation runs after every field is copied, so the clamps act on the document's values
     * rather than on the defaults.
     */
    constructor(tapeConfig: DocumentV1.TapeConfig) : this() {
        this.kind = tapeConfig.kind
        this.width = tapeConfig.width
        this.length = tapeConfig.length
        this.autoLength = tapeConfig.autoLength
        this.margin = tapeConfig.margin
        validationResult = validation()
    }

    // Clamps length and width into the supported range; returns false if anything had to be changed.
    fun validation(): Boolean {
        var ret = true
        // For example, a length of 5.0 becomes 10.0 and the call returns false; several clamps in
        // one call still give a single false.
        if(length < 10.0){
            ret = false
            length = 10.0
        }
        if(length > 1000.0){
            ret = false
            length = 1000.0
        }
        if(width < Constants.fontSizes[0]){
            ret = false
            width = Constants.fontSizes[0]
        }
        if(width > Constants.fontSizes[Constants.fontSizes.size - 1]){
            ret = false
            width = Constants.fontSizes[Constants.fontSizes.size - 1]
        }
        return ret
    }
}
