/*
 * A two-dimensional barcode part whose content is bound to one column of imported table data. It
 * inherits its drawing state and its encoding settings, including error correction level, Data
 * Matrix shape and macro, from Barcode2dLabelParts, and adds a published data attribute and a
 * 1-based column number. On a page change, changePage looks up the current page's row in
 * viewModel.columnData, stepping past a header row when present, and stores that cell as
 * barcodeValue. duplicate builds a fresh part from the current values with the same column
 * binding, attached to the view model passed in.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.QRCodeEccLevel
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

class ImportBarcode2dLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    barcodeValue: String,
    type: BarcodeType,
    errorCorrectionLevel: QRCodeEccLevel?,
    dataMatrixModel: DatamatrixShape?,
    datamatrixMacro: DatamatrixMacro?,
    dataAttr: DataAttr,
    column: Int,
    viewModel: LabelEditViewModel
) : Barcode2dLabelParts(
    x = x,
    y = y,
    width = width,
    height = height,
    isFocus = isFocus,
    rotation = rotation,
    isMirrorHorizontal = isMirrorHorizontal,
    isMirrorVertical = isMirrorVertical,
    isLocked = isLocked,
    barcodeValue = barcodeValue,
    type = type,
    level = errorCorrectionLevel,
    shape = dataMatrixModel,
    macro = datamatrixMacro,
    viewModel = viewModel
), ImportLabelParts {

    val dataAttr: Published<DataAttr> = Published(dataAttr)
    /**
     * Counted from 1; changePage subtracts one, so column 2 reads index 1 of the row.
     */
    val column: Published<Int> = Published(column)

    /**
     * Fixed to false, so the part never counts as empty, even when barcodeValue is blank.
     */
    override fun isEmpty(): Boolean = false

    /**
     * Each field gets a new Published wrapper holding this part's current value; only the view
     * model comes from the argument.
     */
    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return ImportBarcode2dLabelParts(
            x = this.x.value,
            y = this.y.value,
            width = this.width.value,
            height = this.height.value,
            isFocus = this.isFocus.value,
            rotation = this.rotation.value,
            isMirrorHorizontal = this.isMirrorHorizontal.value,
            isMirrorVertical = this.isMirrorVertical.value,
            isLocked = this.isLocked.value,
            barcodeValue = this.barcodeValue.value,
            type = this.type.value,
            errorCorrectionLevel = this.errorCorrectionLevel.value,
            dataMatrixModel = this.dataMatrixModel.value,
            datamatrixMacro = this.datamatrixMacro.value,
            dataAttr = this.dataAttr.value,
            column = this.column.value,
            viewModel = viewModel
        )
    }

    override fun doubleTapAction() {
    }

    override fun changePage() {
        // Skipped entirely while no column data is loaded.
        viewModel.columnData.value?.let {
            val offset = if (it.isHeader) 1 else 0
            val nowPageIndex = viewModel.nowPageIndex.value
            // For example, with a header and nowPageIndex 2, this reads rows[3]; an index past the
            // table throws.
            val value = it.rows[nowPageIndex + offset][this.column.value - 1]
            this.barcodeValue.value = value
        }
    }
}
