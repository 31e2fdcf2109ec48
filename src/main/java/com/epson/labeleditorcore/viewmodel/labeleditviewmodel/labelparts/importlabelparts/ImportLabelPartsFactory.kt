/*
 * Builds label parts (text, 1D barcode, 2D barcode) whose content comes from one column of the
 * imported table in ImportColumnData. Each kind has two builders. One adds a new, focused part at
 * the view model's add position, reading the current page and selected column and sizing the part
 * from the editable area height. The other rebuilds a part from a saved ImportObject, reusing its
 * stored block geometry and options and reading the first data row. Only the ImportObject builders
 * overwrite viewModel.pages, setting it to the number of data rows.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

import app.text.TextUtils2
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.Barcode1dInfo
import com.epson.labeleditorcore.entity.Barcode2dInfo
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.ImportObject
import com.epson.labeleditorcore.entity.QRCodeEccLevel
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory

/**
 * Holds no state; every builder reads what it needs from its arguments and the passed view model,
 * so one instance can serve all calls.
 */
class ImportLabelPartsFactory {
    /**
     * Builds a new 1D barcode part of the given type from the cell at the current page and
     * selected column, placed at the add position and focused.
     */
    fun create1d(type: BarcodeType, columnData: ImportColumnData, viewModel: LabelEditViewModel): ImportBarcode1dLabelParts {
        val pageIndex = viewModel.nowPageIndex.value
        // importSelectColumn is 1-based, so column 3 maps to list index 2.
        val columnIndex = viewModel.importSelectColumn.value - 1
        // With a header row, row 0 holds titles, so page 0 reads rows[1]; without one, page 0
        // reads rows[0]. A page or column outside the table throws IndexOutOfBoundsException.
        val text = columnData.rows[if (columnData.isHeader) pageIndex + 1 else pageIndex][columnIndex]
        val positionX = viewModel.addPartsPositionX
        val positionY = viewModel.addPartsPositionY
        // Default size: width is twice the editable area height
        val width = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height * 2, viewModel.dpi.value.toDouble()).toFloat()
        // Height matches the editable area height, so a 100 px high area gives a 200 px by 100 px
        // barcode before conversion to millimetres at the current dpi.
        val height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat()
        val checkDigit = viewModel.getCheckDigit(type)
        // Both the nw7 start code and stop code default to the first entry of this list.
        val nw7Codes = Constants.DefaultStyles.labelLetters
        return ImportBarcode1dLabelParts(
            positionX,
            positionY,
            width,
            height,
            true,
            0f,
            false,
            false,
            false,
            text,
            type,
            true,
            checkDigit,
            nw7Codes[0],
            nw7Codes[0],
            DataAttr.barcode1,
            viewModel.importSelectColumn.value,
            viewModel
        )
    }

    /**
     * Rebuilds a text part from a saved ImportObject: geometry, rotation, mirroring, lock and
     * styling come from the object, and the text comes from the first data row of its column; the
     * part starts unfocused.
     */
    fun create(columnData: ImportColumnData, importOption: ImportObject, viewModel: LabelEditViewModel): ImportTextLabelParts {
        val col = importOption.column
        // Always reads the first data row regardless of the current page; rows[1] skips the header
        // row, and column is 1-based.
        val text = if (columnData.isHeader) columnData.rows[1][col - 1] else columnData.rows[0][col - 1]
        val truncatedText = TextUtils2.truncateByGraphemes(text, 500) // 入力可能文字数を500文字に制限
        // textOption is required here, and an ImportObject without it throws NullPointerException
        // at this first !!.
        val fontInfo = importOption.textOption!!.fontInfo
        // One page per data row: 11 rows with a header give 10 pages, and 11 rows without one give
        // 11.
        viewModel.pages.value = if (columnData.isHeader) columnData.rows.size - 1 else columnData.rows.size
        val parts = ImportTextLabelParts(
            importOption.blockInfo.positionX.toFloat(),
            importOption.blockInfo.positionY.toFloat(),
            importOption.blockInfo.width.toFloat(),
            importOption.blockInfo.height.toFloat(),
            false,
            importOption.blockInfo.rotation,
            importOption.blockInfo.flopped,
            importOption.blockInfo.flipped,
            importOption.blockInfo.locked,
            truncatedText,
            fontInfo.fontName,
            fontInfo.fontSize,
            importOption.textOption!!.charSpacing,
            importOption.textOption!!.lineSpacing,
            fontInfo.bold,
            fontInfo.italic,
            fontInfo.underline,
            fontInfo.invert,
            importOption.textOption!!.vertical,
            importOption.textOption!!.textAlign,
            DataAttr.text,
            column = col,
            viewModel = viewModel
        )
        // updateFontName runs after construction in both text builders and in duplicate, so every
        // new text part goes through it before it is returned.
        parts.updateFontName()
        return parts
    }

    /**
     * Adds a new, focused text part from the cell at the current page and selected column, with
     * default styling and a frame sized to fit the text.
     */
    fun create(columnData: ImportColumnData, viewModel: LabelEditViewModel): ImportTextLabelParts {
        val text = columnData.rows[if (columnData.isHeader) viewModel.nowPageIndex.value + 1 else viewModel.nowPageIndex.value][viewModel.importSelectColumn.value - 1]
        val truncatedText = TextUtils2.truncateByGraphemes(text, 500) // 入力可能文字数を500文字に制限
        // Falls back to the localized common_default string when the view model returns no font.
        val fontName = viewModel.font() ?: TextUtils2.getLocalizedString("common_default", viewModel.context)
        val frameHeight = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat()
        // The default size is derived from the editable area height in millimetres and from the
        // chosen font.
        val fontSize = LabelPartsFactory.defaultFontSize(viewModel, frameHeight, fontName)
        val typeface = FontUtil.getTypeface(fontName, isBold = false, isItalic = false)
        // Measures the truncated text in pixels at the current dpi, with zero spacing and the
        // regular typeface; the part's width and height below are this size converted to
        // millimetres.
        val frameSize = FontUtil.getFrameSize(
            context = viewModel.context,
            text = truncatedText,
            fontSize = fontSize,
            charSpacing = 0,
            lineSpacing = 0,
            isVertical = false,
            typeface = typeface,
            dpi = viewModel.dpi.value.toDouble()
        )
        val parts = ImportTextLabelParts(
            viewModel.addPartsPositionX,
            viewModel.addPartsPositionY,
            UnitUtil.pixelToMM(frameSize.width, viewModel.dpi.value.toDouble()).toFloat(),
            UnitUtil.pixelToMM(frameSize.height, viewModel.dpi.value.toDouble()).toFloat(),
            true,
            0f,
            false,
            false,
            false,
            truncatedText,
            fontName,
            fontSize,
            0f,
            0f,
            false,
            false,
            false,
            false,
            false,
            TextAlign.left,
            DataAttr.text,
            viewModel = viewModel,
            column = viewModel.importSelectColumn.value
        )
        parts.updateFontName()
        return parts
    }

    /**
     * Rebuilds a 1D barcode part from a saved ImportObject, taking text visibility, check digit
     * and the nw7 start and stop codes from its barcode1dInfo.
     */
    fun create1d(columnData: ImportColumnData, importOption: ImportObject, viewModel: LabelEditViewModel): ImportBarcode1dLabelParts {
        val col = importOption.column
        val text = if (columnData.isHeader) columnData.rows[1][col - 1] else columnData.rows[0][col - 1]
        // A missing barcode1dInfo or barcodeType makes error() throw IllegalStateException before
        // pages is changed.
        val barcodeOption: Barcode1dInfo = importOption.barcode1dInfo
            ?: error("ImportBarcode1dLabelParts: Not Found Barcode1dInfo")
        val barcodeType: BarcodeType = importOption.barcodeType
            ?: error("ImportBarcode1dLabelParts: Not Found BarcodeType")
        viewModel.pages.value = if (columnData.isHeader) columnData.rows.size - 1 else columnData.rows.size
        return ImportBarcode1dLabelParts(
            importOption.blockInfo.positionX.toFloat(),
            importOption.blockInfo.positionY.toFloat(),
            importOption.blockInfo.width.toFloat(),
            importOption.blockInfo.height.toFloat(),
            false,
            importOption.blockInfo.rotation,
            importOption.blockInfo.flopped,
            importOption.blockInfo.flipped,
            importOption.blockInfo.locked,
            text,
            barcodeType,
            barcodeOption.hasText,
            barcodeOption.checkDigit,
            barcodeOption.nw7StartCode,
            barcodeOption.nw7StopCode,
            DataAttr.barcode1,
            col,
            viewModel
        )
    }

    /**
     * Adds a new, focused 2D barcode part from the current page and selected column, as a square
     * whose side equals the editable area height.
     */
    fun create2D(type: BarcodeType, columnData: ImportColumnData, viewModel: LabelEditViewModel): ImportBarcode2dLabelParts {
        val pageIndex = viewModel.nowPageIndex.value
        val columnIndex = viewModel.importSelectColumn.value - 1
        val text = columnData.rows[if (columnData.isHeader) pageIndex + 1 else pageIndex][columnIndex]
        // Options only apply to their own barcode type
        val level = if (type == BarcodeType.qrcode) QRCodeEccLevel.medium else null
        val shape = if (type == BarcodeType.datamatrix) DatamatrixShape.square else null
        val macro = if (type == BarcodeType.datamatrix) DatamatrixMacro.none else null
        return ImportBarcode2dLabelParts(
            viewModel.addPartsPositionX,
            viewModel.addPartsPositionY,
            UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat(),
            UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value.toDouble()).toFloat(),
            true,
            0f,
            false,
            false,
            false,
            text,
            type,
            level,
            shape,
            macro,
            DataAttr.barcode2,
            viewModel.importSelectColumn.value,
            viewModel
        )
    }

    /**
     * Rebuilds a 2D barcode part from a saved ImportObject, passing qrEcc, dmShape and dmMacro
     * from its barcode2dInfo through unchanged.
     */
    fun create2D(columnData: ImportColumnData, importOption: ImportObject, viewModel: LabelEditViewModel): ImportBarcode2dLabelParts {
        val col = importOption.column
        val text = if (columnData.isHeader) columnData.rows[1][col - 1] else columnData.rows[0][col - 1]
        val barcodeOption: Barcode2dInfo = importOption.barcode2dInfo
            ?: error("ImportBarcode2dLabelParts: Not Found Barcode2dInfo")
        val barcodeType: BarcodeType = importOption.barcodeType
            ?: error("ImportBarcode2dLabelParts: Not Found BarcodeType")
        // Runs only after both required options are found, so a failing ImportObject leaves the
        // page count untouched.
        viewModel.pages.value = if (columnData.isHeader) columnData.rows.size - 1 else columnData.rows.size
        return ImportBarcode2dLabelParts(
            importOption.blockInfo.positionX.toFloat(),
            importOption.blockInfo.positionY.toFloat(),
            importOption.blockInfo.width.toFloat(),
            importOption.blockInfo.height.toFloat(),
            false,
            importOption.blockInfo.rotation,
            importOption.blockInfo.flopped,
            importOption.blockInfo.flipped,
            importOption.blockInfo.locked,
            text,
            barcodeType,
            barcodeOption.qrEcc,
            barcodeOption.dmShape,
            barcodeOption.dmMacro,
            DataAttr.barcode2,
            col,
            viewModel
        )
    }
}
