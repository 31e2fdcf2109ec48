/*
 * A text block that extends TextObjectBase, built either from a document block with its text
 * property or from a string and a millimetre box. Both drawing methods set the dpi before passing
 * the text and options to base rendering, one for a cell with a line width and one for a whole
 * image. Emoji in the text call for binarization.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Canvas

import com.epson.labeleditorcore.entity.json.DocumentV1

import app.text.TextUtils2.Companion.containsEmoji
import app.text.TextUtils2.Companion.graphemeCount
import app.text.TextUtils2.Companion.substringByGraphemes

class TextObject : TextObjectBase, BinarizationInterface, ValidationInterface {
    var text: String
    var textOption: TextOption = TextOption()

    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        textOption: DocumentV1.Drawable.TextParts.TextProperty,
        text: String
    ) : super(ObjectType.textType, blockInfo) {
        this.textOption = TextOption(textOption)
        this.text = text
    }

    constructor(
        text: String,
        xMM: Double,
        yMM: Double,
        widthMM: Double,
        heightMM: Double
    ) : super(ObjectType.textType, xMM, yMM, widthMM, heightMM) {
        this.text = text
    }

    fun createCellImage(context: Context, canvas: Canvas, lineWidth: Float, dpi: Double) {
        this.dpi = dpi
        createTextImageForCell(context, canvas, text, textOption, lineWidth)
    }

    fun createImage(context: Context, canvas: Canvas, dpi: Double) {
        this.dpi = dpi
        createTextImage(context, canvas, text, textOption)
    }

    override fun isNeedBinarization() = containsEmoji(text)

    // Truncates overly long text and validates the text options; false if anything was invalid.
    override fun validation(): Boolean {
        var ret = true

        // Counting by grapheme keeps multi-unit characters whole; a 600-grapheme text is cut with
        // substringByGraphemes(text, 0, 499).
        if (graphemeCount(text) > 500) {
            ret = false
            text = substringByGraphemes(text, 0, 499)
        }

        // The options are validated even after truncation, and a failure in either check returns
        // false.
        return if(textOption.validation()) ret else false
    }
}
