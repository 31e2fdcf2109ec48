/*
 * Wraps one chosen 1D barcode type as a no-argument click handler. Invoking it adds an import part
 * with the barcode1 attribute and that type's barcodeType.
 */
package app.labelimport

import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

class Barcode1dSelectAction(val type: Barcode1dLabelParts.Barcode1dType, val model: LabelEditViewModel) : () -> Unit {
    override operator fun invoke() {
        addImportPart(model, DataAttr.barcode1, type.barcodeType)
    }
}
