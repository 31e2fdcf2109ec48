/*
 * A one-dimensional barcode part whose content is bound to one column of imported table data
 * instead of fixed text. It keeps all drawing and encoding state from Barcode1dLabelParts and adds
 * a published data attribute and a 1-based column number. When the view model moves to another
 * page, changePage takes that page's row from viewModel.columnData, skipping a header row if there
 * is one, and writes the cell into barcodeValue. duplicate builds a new part from the current
 * values, so the copy keeps the same column binding but is attached to the given view model.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

class ImportBarcode1dLabelParts(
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
    isShowContent: Boolean,
    isCheckDigit: Boolean,
    startCode: String,
    stopCode: String,
    dataAttr: DataAttr,
    column: Int,
    viewModel: LabelEditViewModel
) : Barcode1dLabelParts(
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
    showContent = isShowContent,
    checkDigit = isCheckDigit,
    startCode = startCode,
    stopCode = stopCode,
    viewModel = viewModel
), ImportLabelParts {

    val dataAttr: Published<DataAttr> = Published(dataAttr)
    /**
     * Counted from 1: changePage subtracts one before indexing, so column 1 reads the first cell
     * of the row.
     */
    val column: Published<Int> = Published(column)

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        return ImportBarcode1dLabelParts(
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
            isShowContent = this.isShowContent.value,
            isCheckDigit = this.isCheckDigit.value,
            startCode = this.startCode.value,
            stopCode = this.stopCode.value,
            dataAttr = this.dataAttr.value,
            column = this.column.value,
            viewModel = viewModel
        )
    }

    override fun doubleTapAction() {
    }

    override fun changePage() {
        // Does nothing until column data has been loaded into the view model.
        viewModel.columnData.value?.let {
            // With a header row, page 0 reads rows[1]; without one it reads rows[0].
            val offset = if (it.isHeader) 1 else 0
            val nowPageIndex = viewModel.nowPageIndex.value
            // A page or column outside the imported table throws an index exception here.
            val value = it.rows[nowPageIndex + offset][this.column.value - 1]
            this.barcodeValue.value = value
        }
    }

    override fun setNullBarcode1DImage() {
        barcodeImage.value = null
    }

    /**
     * Fixed to false, so this part never counts as empty whatever its barcodeValue holds.
     */
    override fun isEmpty(): Boolean = false
}
