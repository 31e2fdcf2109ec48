/*
 * Holds one piece of a numbering sequence. It can be literal text or a numeric start and step with
 * a digit width. Validation shortens overlong fields in place.
 */
package com.epson.labeleditorcore.entity

import app.text.graphemeCount
import app.text.truncateByGraphemes
import com.epson.labeleditorcore.entity.json.DocumentV1

class NumberingOption(): com.epson.labeleditorcore.entity.ValidationInterface {
    var type = NumberingType.numeric
    var text = ""
    var start = ""
    var step = ""
    var limit = ""
    var digits = 0
    var zeroFill = false

    /**
     * Null properties from the document are turned into empty strings, 0 or false, so later string
     * handling never sees null.
     */
    constructor(numberingOption: DocumentV1.Drawable.NumberingParts.NumberingProperty): this(){
        this.type = numberingOption.type
        this.text = numberingOption.text ?: ""
        this.start = numberingOption.start ?: ""
        this.step = numberingOption.step ?: ""
        this.limit = numberingOption.limit ?: ""
        this.digits = numberingOption.digits ?: 0
        this.zeroFill = numberingOption.zeroFill?: false
    }

    /**
     * Always passes. The length limits are applied only by the overload that takes an index.
     */
    override fun validation(): Boolean {
        return true
    }

    /**
     * Returns false if anything was cut: text at index 0 or 2 over 9 graphemes becomes 8, step
     * over 5 becomes 4, and start over 9 becomes 8.
     */
    fun validation(index: Int): Boolean {
        var flag = true
        //余分の文字列を消す
            if ((index == 0 || index == 2) && this.text.graphemeCount() > 9) {
                this.text = this.text.truncateByGraphemes(8)
                flag = false
            }

            if (this.step.graphemeCount() > 5) {
                this.step = this.step.truncateByGraphemes(4)
                flag = false
            }

            if (this.start.graphemeCount() > 9) {
                this.start = this.start.truncateByGraphemes(8)
                flag = false
            }

        return flag
    }
}
