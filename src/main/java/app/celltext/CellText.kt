/*
 * The text of one table cell, drawn like any text part at the cell's fitted text and font size.
 */
package app.celltext

import androidx.compose.runtime.Composable
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import labeleditor.textrender.drawTextLabelParts

@Composable
fun CellText(cellLabelParts: TableLabelParts.CellLabelParts) {
    drawTextLabelParts(cellLabelParts)
}
