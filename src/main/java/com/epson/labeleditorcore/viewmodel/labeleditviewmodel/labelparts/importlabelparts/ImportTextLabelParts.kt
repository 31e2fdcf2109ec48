/*
 * A text label part bound to one imported column: it carries the column number and a data
 * attribute, and on a page change it replaces its text with that column's cell for the new page.
 * It otherwise behaves as a TextLabelParts, except that it never reports itself empty, ignores
 * double taps, and keeps its column and attribute when duplicated.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

import app.text.TextUtils2
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

class ImportTextLabelParts constructor(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    text: String,
    fontName: String,
    fontSize: Float,
    charSpacing: Float,
    lineSpacing: Float,
    isBold: Boolean,
    isItalic: Boolean,
    isUnderline: Boolean,
    isInvert: Boolean,
    isVertical: Boolean,
    textAlign: TextAlign,
    dataAttr: DataAttr,
    column: Int,
    viewModel: LabelEditViewModel
) :
    TextLabelParts(
        x,
        y,
        width,
        height,
        isFocus,
        rotation,
        isMirrorHorizontal,
        isMirrorVertical,
        isLocked,
        text,
        fontName,
        fontSize,
        charSpacing,
        lineSpacing,
        isBold,
        isItalic,
        isUnderline,
        isInvert,
        isVertical,
        textAlign,
        viewModel
    ),
    ImportLabelParts {

    /**
     * Set only at construction; the private setter stops outside code from replacing this
     * Published.
     */
    var dataAttr: Published<DataAttr> = Published(dataAttr)
        private set

    /**
     * 1-based column index into each row of viewModel.columnData.
     */
    var column: Published<Int> = Published(column)
        private set

    /**
     * Does nothing when no column data is loaded. Otherwise, page 0 reads rows[1] with a header or
     * rows[0] without one, truncated to 500 graphemes as in the factory, and stretchLabelLength is
     * called after the text changes.
     */
    override fun changePage() {
        viewModel.columnData.value?.let {
            text.value =
                TextUtils2.truncateByGraphemes(if (it.isHeader) it.rows[viewModel.nowPageIndex.value + 1][column.value - 1] else it.rows[viewModel.nowPageIndex.value][column.value - 1], 500) // 入力可能文字数を500文字に制限
            viewModel.stretchLabelLength()
        }
    }

    /**
     * Always reports non-empty, even when the imported cell is an empty string.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    /**
     * Copies every current property, including dataAttr and column, into a new part tied to the
     * given view model.
     */
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        val parts = ImportTextLabelParts(
            x.value,
            y.value,
            width.value,
            height.value,
            isFocus.value,
            rotation.value,
            isMirrorHorizontal.value,
            isMirrorVertical.value,
            isLocked.value,
            text.value,
            fontName.value,
            fontSize.value,
            charSpacing.value,
            lineSpacing.value,
            isBold.value,
            isItalic.value,
            isUnderline.value,
            isInvert.value,
            isVertical.value,
            textAlign.value,
            dataAttr.value,
            column.value,
            viewModel
        )
        parts.updateFontName()
        return parts
    }

    override fun doubleTapAction() {
        // Imported text is not edited on double tap
    }
}
