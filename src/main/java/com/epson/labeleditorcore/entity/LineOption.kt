/*
 * A line's style and its width in millimetres are held here. validation clamps the width in place
 * into 0.1–5.0. It reports false whenever it had to change the width, so afterwards the value is
 * usable even when the result is false.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.json.DocumentV1

/**
 * Option for line
 * @param mode : the type of line.
 */
class LineOption(
    var mode: LineMode = Constants.DefaultStyles.defaultLineMode,
    var width: Double = 1.0
) : ValidationInterface {

    /**
     * The constructor starts from the defaults and then overwrites both fields from the document
     * style.
     */
    constructor(lineStyle: DocumentV1.Drawable.FigureParts.LineStyle) : this() {
        mode = lineStyle.mode
        width = lineStyle.width
    }

    /**
     * Validate the data.
     */
    override fun validation(): Boolean {
        var bRet = true

        // the minimum line width must be satisfied
        if (width < 0.1) {
            // For example, a width of 0.05 becomes 0.1 and the result is false, while 7.0 becomes
            // 5.0 further down.
            width = 0.1

            bRet = false
        }

        // the maximum line width must be satisfied
        if (width > 5.0) {
            width = 5.0

            bRet = false
        }

        return bRet
    }
}
