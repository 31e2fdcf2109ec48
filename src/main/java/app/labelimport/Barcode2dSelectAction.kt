/*
 * Wraps one chosen 2D barcode type as a no-argument click handler. Invoking it adds an import part
 * with the barcode2 attribute and that type's barcodeType.
 */
package app.labelimport

import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

class Barcode2dSelectAction(val type: Barcode2dLabelParts.Barcode2dType, val model: LabelEditViewModel) : () -> Unit {
    override operator fun invoke() {
        addImportPart(model, DataAttr.barcode2, type.barcodeType)
    }
}
