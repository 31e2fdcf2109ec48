/*
 * Fit test for drawTextLabelParts's binary search: it measures the first p characters with
 * getFrameSize at the part's drawFontSize, and a width equal to maxWidth fails.
 */
package labeleditor.textrender

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

import app.text.truncateByGraphemes as prefix

// 先頭 p 文字の描画幅が maxWidth 未満かを判定する
class FontFitPredicate(
    val text: String,
    val parts: TextLabelParts,
    val maxWidth: Float,
) : (Int) -> Boolean {

    override operator fun invoke(p: Int): Boolean = parts.getFrameSize(
        text.prefix(p),
        parts.drawFontSize.value
    ).width < maxWidth
}
