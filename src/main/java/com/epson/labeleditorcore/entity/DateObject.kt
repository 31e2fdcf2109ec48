/*
 * Holds a date-type text object made of a format pattern, date and time strings, and text options.
 * When rendered, it parses the date and time strings into a date, formats it and draws the result
 * through the inherited text drawing at the dpi given to createImage. Validation depends only on
 * the text options.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Canvas
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.entity.json.DocumentV1

class DateObject : TextObjectBase, ValidationInterface {

    var textOption: TextOption = TextOption()

    var format: String
    var date: String
    var time: String

    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        textOption: DocumentV1.Drawable.TextParts.TextProperty,
        format: String, date: String, time: String
    ) : super(ObjectType.dateType, blockInfo) {

        this.format = format
        this.date = date
        this.time = time

        this.textOption = TextOption(textOption)
    }

    /**
     * Builds the object from millimetre geometry, and textOption keeps its default TextOption().
     */
    constructor(format: String, date: String, time: String, xMM: Double, yMM: Double, widthMM: Double, heightMM: Double) : super(ObjectType.dateType, xMM, yMM, widthMM, heightMM) {
        this.format = format
        this.date = date
        this.time = time
    }

    fun createImage(
        context: Context,
        canvas: Canvas,
        dpi: Double,
    ) {
        // Stored before drawing because the text rendering reads dpi from the object.
        this.dpi = dpi

        val formattedDateAndTime = DateUtil.formatDateAndTime(format, DateUtil.dateStringAndTimeStringToDate(date, time))

        // The formatted date and time parts are joined with no separator between them.
        createTextImage(context, canvas, formattedDateAndTime.first + formattedDateAndTime.second, textOption)
    }

    override fun validation(): Boolean{
        return textOption.validation()
    }
}
