/*
 * A tap on one of the import type popup's tool buttons: Text adds a text import part at once;
 * Barcode1d and Barcode2d open the matching barcode type list, whose rows add the part.
 */
package app.labelimport

import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.view.custom.labeleditview.menu.ToolType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class ToolAction(val type: ToolType, val model: LabelEditViewModel) : () -> Unit {
    override operator fun invoke() {
        when (type) {
            ToolType.Barcode1d -> model.isImportSelectBarcode1DType.value = true
            ToolType.Barcode2d -> model.isImportSelectBarcode2DType.value = true
            else -> addImportPart(model, DataAttr.text, null)
        }
    }
}
