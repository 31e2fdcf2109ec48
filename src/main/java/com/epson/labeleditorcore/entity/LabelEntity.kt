/*
 * Holds one label layout: tape settings, an ordered list of drawable objects, and optional column
 * data for imported rows. factory parses a layout JSON into these fields through convertFromJson,
 * and toJson turns them back into a DocumentV1 through convertToJson. createNormalTapeImage and
 * createCableTapeImage work out the top and bottom margins and call createImage. createImage may
 * first grow the tape length to fit the objects, then pre-binarizes some text-like objects, draws
 * every object onto an editable bitmap, and places that bitmap into a printable or full-tape
 * bitmap. Barcode and import objects draw through generator callbacks that setMakeBarcodeImage
 * wires to makeQRCode, makeDataMatrix and makeBarcode1D before each drawing pass.
 */
package com.epson.labeleditorcore.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size

import logging.AppLogger

import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.driver.PlistName
import com.epson.labeleditorcore.entity.json.DocumentHeader
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.entity.json.DocumentV2
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.epson.lwprint.sdk.LWPrintBarcode
import com.epson.lwprint.sdk.LWPrintDataMatrix
import com.epson.lwprint.sdk.LWPrintQRCode
import com.epson.lwprint.sdk.formdata.PlistParser

import app.printer.error.PrintException
import app.bitmap.BlockValidator
import app.bitmap.flattenOnColor
import app.frame.SupportedTapeKindData

import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.ceil
import kotlin.math.min

/**
 * State changed through the setters and objectAppend takes effect on the next image or JSON call.
 * The only per-object result kept between calls is each Drawable's thresholdImage, which
 * createImage writes.
 */
class LabelEntity {

    /**
     * Rows for import objects. It is null when the document has no data list or no lead-head flag.
     * While it is null, import objects are skipped for auto length and drawing, and getPages
     * ignores them.
     */
    @get:JvmName("columnDataValue")
    var columnData: ColumnData? = null
        private set
    /**
     * Character code that makeDataMatrix puts in front of the data when the FNC1 prefix type is
     * requested.
     */
    private val datamatrixFnc1Prefix = 29
    /**
     * Holds tape kind, width, length, margin, the auto-length flag and its own validity flag.
     * Width, length and margin go through MMToPixel when bitmaps are sized, so they are millimetre
     * values.
     */
    private var tapeData: TapeData = TapeData()
    /**
     * This is also the draw order. createEditableImage walks the list from start to end, so later
     * entries paint over earlier ones. Each Drawable carries one concrete object, chosen by its
     * objectType.
     */
    private var objectList: MutableList<Drawable> = mutableListOf()

    /**
     * Turns false when convertFromJson has to drop objects beyond the thirtieth. checkValidation
     * then returns false before looking at any object.
     */
    private var validationResult: Boolean = true

    /**
     * Replaces tapeData and columnData, then appends the document's objects after any already in
     * the list, without clearing it. A missing option block becomes a default-constructed
     * property. An entry whose payload for its declared type is null is skipped. Every non-figure
     * block is passed to BlockValidator.validate before it is appended. Throws DataStoreException
     * when a figure has too few points, or when the kept objects include more than one of the
     * numbering, import and PDF kinds.
     */
    @Throws(DataStoreException::class)
    private fun convertFromJson(json: DocumentV1) {
        // A document without tape settings still loads, using a default TapeConfig.
        val tapeConfig = json.tapeConfig ?: DocumentV1.TapeConfig()

        this.tapeData = TapeData(tapeConfig)
        // カラムデータ
        this.columnData = if (json.dataList != null && json.leadHead != null) {
            ColumnData(json.dataList!!.toTypedArray(), json.leadHead!!)
        } else {
            null
        }

        val list = json.objectList
        list?.let {
            AppLogger.writer.log("object list size:${objectList.size}  from convertFromJson()")
            for (entity in list) {
                when (entity.objectType) {
                    ObjectType.textType -> {
                        // continue moves on to the next entry, so a text entry without its text
                        // payload is dropped without an error. The same pattern applies to every
                        // case below.
                        val text = entity.text ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val textOption = text.textOption ?: DocumentV1.Drawable.TextParts.TextProperty()
                        val value = text.text
                        this.objectAppend(TextObject(blockInfo, textOption, value))

                    }
                    ObjectType.dateType -> {
                        val date = entity.date ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val textOption = date.textOption ?: DocumentV1.Drawable.TextParts.TextProperty()
                        val format = date.format
                        val dateString = date.date
                        val time = date.time
                        this.objectAppend(DateObject(blockInfo, textOption, format, dateString, time))

                    }
                    ObjectType.numberingType -> {
                        val nume = entity.numbering ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val textOption = nume.textOption ?: DocumentV1.Drawable.TextParts.TextProperty()
                        val numberingOptions = nume.numberingOptions

                        this.objectAppend(NumberingObject(blockInfo, textOption, numberingOptions))

                    }
                    ObjectType.importType -> {
                        val import = entity.import ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val dataAttr = import.dataAttr
                        // An import block without a barcode type gets code128, which is also the
                        // default convertToJson writes back.
                        val barcodeType = import.barcodeType ?: BarcodeType.code128
                        val column = import.column
                        val textOption = import.textOption ?: DocumentV1.Drawable.TextParts.TextProperty()
                        val barcode1d = import.bar1Option ?: DocumentV1.Drawable.BarcodeParts.Barcode1dOption()
                        val barcode2d = import.bar2Option ?: DocumentV1.Drawable.BarcodeParts.Barcode2dOption()

                        this.objectAppend(
                            ImportObject(
                                blockInfo,
                                dataAttr,
                                barcodeType,
                                column,
                                textOption,
                                barcode1d,
                                barcode2d
                            )
                        )

                    }
                    ObjectType.tableType -> {
                        val table = entity.table ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val numRows = table.numRows
                        val numCols = table.numCols
                        val borderStyle = table.borderStyle ?: DocumentV1.Drawable.FigureParts.LineStyle()
                        val colOffsets = table.colOffsets ?: arrayOf()
                        val rowOffsets = table.rowOffsets ?: arrayOf()
                        val textOption = table.textOption ?: DocumentV1.Drawable.TextParts.TextProperty()
                        val textObjects = table.textObjects ?: arrayOf()

                        this.objectAppend(
                            TableObject(
                                blockInfo, numRows, numCols, borderStyle,
                                colOffsets, rowOffsets, textOption, textObjects
                            )
                        )

                    }
                    ObjectType.imageType -> {
                        val image = entity.image ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        // When image settings are missing, the image defaults to pattern
                        // dithering, a threshold of 128 and non-symbol mode.
                        this.objectAppend(
                            ImageObject(
                                blockInfo,
                                image.source,
                                image.dither ?: DitherMethod.pattern,
                                image.threshold ?: 128,
                                image.isSymbol ?: false
                            )
                        )

                    }
                    ObjectType.borderType -> {
                        val border = entity.border ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val sourceLeft = border.sourceLeft
                        val sourceCenter = border.sourceCenter
                        val sourceRight = border.sourceRight
                        val mode = border.mode

                        this.objectAppend(
                            BorderObject(
                                blockInfo,
                                sourceLeft,
                                sourceCenter,
                                sourceRight,
                                mode
                            )
                        )

                    }
                    ObjectType.barcodeType -> {
                        val barcode = entity.barcode ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        this.objectAppend(
                            BarcodeObject(
                                blockInfo,
                                barcode.barcodeType,
                                barcode.text,
                                barcode.bar1Option ?: DocumentV1.Drawable.BarcodeParts.Barcode1dOption(),
                                barcode.bar2Option ?: DocumentV1.Drawable.BarcodeParts.Barcode2dOption()
                            )
                        )

                    }
                    ObjectType.figureType -> {
                        val figure = entity.figure ?: continue
                        // Figures are not passed to BlockValidator. Instead, the number of points
                        // is checked for each shape, and too few points fails the whole load.
                        when (figure.shape) {
                          FigureShape.line -> {
                                val blockInfo = entity.blockInfo

                                // A line needs at least one point. The rectangle and ellipse cases
                                // below need at least two.
                                if (blockInfo.points.isEmpty()) {
                                    throw (DataStoreException(DataStoreError.InvalidValue))
                                }
                                val lineStyle = figure.lineStyle ?: DocumentV1.Drawable.FigureParts.LineStyle()
                                this.objectAppend(LineObject(blockInfo, lineStyle))

                            }
                            FigureShape.rectangle -> {
                                val blockInfo = entity.blockInfo

                                if (blockInfo.points.size < 2) {
                                    throw (DataStoreException(DataStoreError.InvalidValue))
                                }
                                val lineStyle = figure.lineStyle ?: DocumentV1.Drawable.FigureParts.LineStyle()
                                val fillStyle = figure.fillStyle ?: DocumentV1.Drawable.FigureParts.FillStyle()
                                this.objectAppend(RectangleObject(blockInfo, lineStyle, fillStyle))

                            }
                            FigureShape.ellipse -> {
                                val blockInfo = entity.blockInfo

                                if (blockInfo.points.size < 2) {
                                    throw (DataStoreException(DataStoreError.InvalidValue))
                                }
                                val lineStyle = figure.lineStyle ?: DocumentV1.Drawable.FigureParts.LineStyle()
                                val fillStyle = figure.fillStyle ?: DocumentV1.Drawable.FigureParts.FillStyle()
                                this.objectAppend(EllipseObject(blockInfo, lineStyle, fillStyle))

                            }
                        }
                    }
                    ObjectType.pdfType -> {
                        val pdf = entity.pdf ?: continue
                        val blockInfo = entity.blockInfo

                        BlockValidator.validate(blockInfo)

                        val source = pdf.source
                        // PDF objects use the same dither and threshold defaults as images.
                        val dither = pdf.dither ?: DitherMethod.pattern
                        val threshold = pdf.threshold ?: 128
                        this.objectAppend(PdfObject(blockInfo, source, dither, threshold))

                    }
                    else -> {
                        // 何もしない
                    }
                }
            }

            // Only the last 30 objects are kept. With 35 loaded, drop(5) removes the first five,
            // so the earliest objects in the file are lost. The load still succeeds, but
            // validationResult turns false.
            if (this.objectList.size > 30) {
                this.objectList = this.objectList.drop(this.objectList.size - 30).toMutableList()
                this.validationResult = false
            }

            // This runs after truncation, so only the kept objects count toward the rule. For
            // example, numbering together with import throws InvalidValue.
            if (this.hasMultipleUniqueObject()) {
                throw (DataStoreException(DataStoreError.InvalidValue))
            }
        }
    }

    /**
     * Builds a DocumentV1 that mirrors the current state. Unlike loading, the import and barcode
     * option blocks stay null when the object has none; no defaults are filled in. A figure
     * Drawable can produce up to three entries, one for each non-null shape. Objects whose payload
     * is null, or whose type matches no case, are left out of the document.
     */
    private fun convertToJson(signature: String, version: String): DocumentV1 {
        val doc = DocumentV1()
        doc.signature = signature
        doc.version = version

        doc.tapeConfig = DocumentV1.TapeConfig(tapeData)

        // Without column data, dataList and leadHead keep whatever DocumentV1 starts with.
        columnData?.let {
            doc.dataList = it.toJson()
            doc.leadHead = it.leadHeader
        }

        val objectList: MutableList<DocumentV1.Drawable> = mutableListOf()
        AppLogger.writer.log("object list size:${this.objectList.size}  from convertToJson()")

        for (entity in this.objectList) {
            when (entity.objectType) {
                ObjectType.textType -> {
                    val text = entity.text ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(text.blockInfo)
                    val textOption = DocumentV1.Drawable.TextParts.TextProperty(text.textOption)
                    val textJson = DocumentV1.Drawable.TextParts(text.text, textOption)
                    objectList.add(DocumentV1.Drawable(textJson, blockInfo))
                }
                ObjectType.dateType -> {
                    val date = entity.date ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(date.blockInfo)
                    val textOption = DocumentV1.Drawable.TextParts.TextProperty(date.textOption)
                    val dateJson = DocumentV1.Drawable.DateParts(date.date, date.time, date.format, textOption)

                    objectList.add(DocumentV1.Drawable(dateJson, blockInfo))
                }
                ObjectType.numberingType -> {
                    val nume = entity.numbering ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(nume.blockInfo)
                    val textOption = DocumentV1.Drawable.TextParts.TextProperty(nume.textOption)
                    val numberingOption = mutableListOf<DocumentV1.Drawable.NumberingParts.NumberingProperty>()
                    for (option in nume.numberingOptions) {
                        // Each numbering part is written in the form its type needs. String parts
                        // keep only their text. Numeric parts keep start, step, limit, digits and
                        // zero fill.
                        val numbering = when (option.type) {
                            NumberingType.string -> {
                                DocumentV1.Drawable.NumberingParts.NumberingProperty(option.text)
                            }
                            NumberingType.numeric -> {
                                DocumentV1.Drawable.NumberingParts.NumberingProperty(
                                    option.start, option.step, option.limit, option.digits, option.zeroFill
                                )
                            }
                        }

                        numberingOption.add(numbering)
                    }

                    val numberingJson = DocumentV1.Drawable.NumberingParts(numberingOption, textOption)
                    objectList.add(DocumentV1.Drawable(numberingJson, blockInfo))
                }
                ObjectType.importType -> {
                    // Import objects are read from importObj. That is the field the rest of the
                    // class uses for them after loading, for rendering, validation and lookup.
                    val import = entity.importObj ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(import.blockInfo)
                    val dataAttr = import.dataAttr
                    val barcodeType = import.barcodeType ?: BarcodeType.code128
                    val column = import.column
                    val textProp = import.textOption?.let {
                        DocumentV1.Drawable.TextParts.TextProperty(it)
                    }
                    val barcode1d = import.barcode1dInfo?.let {
                        DocumentV1.Drawable.BarcodeParts.Barcode1dOption(it)
                    }
                    val barcode2d = import.barcode2dInfo?.let {
                        DocumentV1.Drawable.BarcodeParts.Barcode2dOption(it)
                    }

                    val importJson = DocumentV1.Drawable.ImportParts(dataAttr, barcodeType, column, textProp, barcode1d, barcode2d)
                    objectList.add(DocumentV1.Drawable(importJson, blockInfo))
                }
                ObjectType.tableType -> {
                    val table = entity.table ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(table.blockInfo)
                    val numRows = table.numRows
                    val numCols = table.numCols
                    val borderStyle = DocumentV1.Drawable.FigureParts.LineStyle(table.borderStyle)
                    val colOffsets = table.colOffsets
                    val rowOffsets = table.rowOffsets
                    val textOption = DocumentV1.Drawable.TextParts.TextProperty(table.textOption)
                    val textObjects = mutableListOf<DocumentV1.Drawable.TextParts>()
                    // Table cells are rebuilt from each text object's text and text option, in
                    // their stored order.
                    for (item in table.textObjects) {
                        val textJson = DocumentV1.Drawable.TextParts.TextProperty(item.textOption)
                        textObjects.add(DocumentV1.Drawable.TextParts(item.text, textJson))
                    }

                    val tableJson = DocumentV1.Drawable.TableParts(numRows, numCols, borderStyle,
                                                                   colOffsets, rowOffsets, textOption, textObjects.toTypedArray())
                    objectList.add(DocumentV1.Drawable(tableJson, blockInfo))
                }
                ObjectType.imageType -> {
                    val image = entity.image ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(image.blockInfo)
                    val source = image.source
                    val dither = image.dither
                    val threshold = image.threshold
                    val symbol = image.isSymbol

                    val imageJson = DocumentV1.Drawable.ImageParts(source, dither, threshold, symbol)
                    objectList.add(DocumentV1.Drawable(imageJson, blockInfo))
                }
                ObjectType.borderType -> {
                    val border = entity.border ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(border.blockInfo)
                    val left = border.sourceLeft
                    val center = border.sourceCenter
                    val right = border.sourceRight
                    val mode = border.mode

                    val borderJson = DocumentV1.Drawable.BorderParts(left, center, right, mode)
                    objectList.add(DocumentV1.Drawable(borderJson, blockInfo))
                }
                ObjectType.barcodeType -> {
                    val barcode = entity.barcode ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(barcode.blockInfo)

                    val barcode1d = barcode.barcode1dInfo?.let {
                        DocumentV1.Drawable.BarcodeParts.Barcode1dOption(it)
                    }
                    val barcode2d = barcode.barcode2dInfo?.let {
                        DocumentV1.Drawable.BarcodeParts.Barcode2dOption(it)
                    }

                    val barcodeJson = DocumentV1.Drawable.BarcodeParts(barcode.type, barcode.text,
                                                                       barcode1d, barcode2d)
                    objectList.add(DocumentV1.Drawable(barcodeJson, blockInfo))
                }
                ObjectType.figureType -> {

                    // Line, rectangle and ellipse are checked independently, so every non-null
                    // shape on the Drawable becomes its own JSON entry.
                    entity.line?.let {
                        val blockInfo = DocumentV1.Drawable.BlockProperty(it.blockInfo)
                        val lineStyle = DocumentV1.Drawable.FigureParts.LineStyle(it.lineOption)
                        val fillStyle = DocumentV1.Drawable.FigureParts.FillStyle(it.fillOption)

                        val lineJson = DocumentV1.Drawable.FigureParts(FigureShape.line, lineStyle, fillStyle)
                        objectList.add(DocumentV1.Drawable(lineJson, blockInfo))
                    }
                    entity.rectangle?.let {
                        val blockInfo = DocumentV1.Drawable.BlockProperty(it.blockInfo)
                        val lineStyle = DocumentV1.Drawable.FigureParts.LineStyle(it.lineOption)
                        val fillStyle = DocumentV1.Drawable.FigureParts.FillStyle(it.fillOption)

                        val rectJson = DocumentV1.Drawable.FigureParts(FigureShape.rectangle, lineStyle, fillStyle)
                        objectList.add(DocumentV1.Drawable(rectJson, blockInfo))
                    }
                    entity.ellipse?.let {
                        val blockInfo = DocumentV1.Drawable.BlockProperty(it.blockInfo)
                        val lineStyle = DocumentV1.Drawable.FigureParts.LineStyle(it.lineOption)
                        val fillStyle = DocumentV1.Drawable.FigureParts.FillStyle(it.fillOption)

                        val ellipseJson = DocumentV1.Drawable.FigureParts(FigureShape.ellipse, lineStyle, fillStyle)
                        objectList.add(DocumentV1.Drawable(ellipseJson, blockInfo))
                    }
                }
                ObjectType.pdfType -> {
                    val pdf = entity.pdf ?: continue
                    val blockInfo = DocumentV1.Drawable.BlockProperty(pdf.blockInfo)
                    val source = pdf.source
                    val dither = pdf.dither
                    val threshold = pdf.threshold

                    val pdfJson = DocumentV1.Drawable.PdfParts(source, dither, threshold)
                    objectList.add(DocumentV1.Drawable(pdfJson, blockInfo))
                }
                else -> {
                    continue
                }
            }
        }

        doc.objectList = objectList

        return doc
    }

    /**
     * Renders the label and returns the stage chosen by imageKind. That is the editable bitmap,
     * that bitmap centred in a full-length printable bitmap, or the printable bitmap placed
     * topMarginPx down inside a bitmap as tall as the tape width. page selects which row, number
     * or PDF page is drawn. isThreshold turns on pre-binarization and is also passed to image and
     * PDF drawing. With auto length on, tapeData.length is overwritten as a side effect.
     */
    private fun createImage(context: Context,
                            dpi: Double, printableHeight: Int, topMarginPx: Double,
                            bottomMarginPx: Double, imageKind: ImageKind,
                            page: Int = 0, isThreshold: Boolean = true): Bitmap {

        // Rejects a non-positive dpi, printable height or tape length before any work, with
        // UnknownPrintException. The length check comes before the auto-length step, so an
        // auto-length label still needs a positive stored length.
        if (dpi <= 0.0 || printableHeight <= 0 || tapeData.length <= 0.0) {
            throw(PrintException.UnknownPrintException)
        }

        // 自動長さの補正
        if (getAutoLength()) {
            // The pixel margins are turned back into millimetres so they share the unit of
            // getTapeWidth and getTapeMargin, which are passed to getMaxX alongside them.
            val tTopMargin = UnitUtil.pixelToMM(topMarginPx, dpi)
            val tBottomMargin = UnitUtil.pixelToMM(bottomMarginPx, dpi)
            val objects = getAllObject()
            if (objects.isNotEmpty()) {
                // printArea is the tape width minus the bottom margin. Every getMaxX call receives
                // it together with the top margin and the length margin.
                val printArea = getTapeWidth() - tBottomMargin
                // The running maximum starts at 10.0. The computed length is therefore at least 10
                // plus twice the margin, unless the 1000 cap applies.
                var objectMax = 10.0
                val lengthMargin = getTapeMargin()
                for (obj in objects) {
                    when (obj.objectType) {
                        ObjectType.textType     -> objectMax = Math.max(obj.text?.getMaxX(0, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        ObjectType.numberingType -> objectMax = Math.max(obj.numbering?.getMaxX(page, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        ObjectType.dateType     -> objectMax = Math.max(obj.date?.getMaxX(0, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        // Import objects only count when column data exists. They also receive the
                        // current page, as numbering and PDF objects do; the other types always
                        // measure page 0.
                        ObjectType.importType   -> {
                            val column = getColumnData() ?: continue
                            objectMax = Math.max(obj.importObj?.getMaxX(page, column, dpi,
                                                 tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        }
                        ObjectType.tableType    -> objectMax = Math.max(obj.table?.getMaxX(0, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        ObjectType.imageType    -> objectMax = Math.max(obj.image?.getMaxX(0, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        ObjectType.borderType   -> objectMax = Math.max(obj.border?.getMaxX(0, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        ObjectType.barcodeType  -> objectMax = Math.max(obj.barcode?.getMaxX(0, null, dpi,
                                                     tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        // Only the first non-null shape of line, rectangle and ellipse is
                        // measured.
                        ObjectType.figureType   -> {
                            if (obj.line != null) objectMax = Math.max(obj.line?.getMaxX(0, null, dpi,
                                                            tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                            else if (obj.rectangle != null) objectMax = Math.max(obj.rectangle?.getMaxX(0, null, dpi,
                                                                          tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                            else objectMax = Math.max(obj.ellipse?.getMaxX(0, null, dpi,
                                                      tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        }
                        ObjectType.pdfType -> {
                            objectMax = Math.max(obj.pdf?.getMaxX(page, null, dpi,
                                                   tTopMargin, printArea, lengthMargin, context) ?: continue, objectMax)
                        }
                        else -> {
                            // 何もしない
                        }
                    }
                }

                // Example: a margin of 2 and a furthest object end of 37.3 give 41.3, which ceil
                // rounds up to 42. Any result above 1000 is cut to 1000.
                val tHead = lengthMargin * 2 + objectMax
                setTapeLength(min(ceil(tHead), 1000.0))
            }
        }

        // Same size as the editable image: the tape length minus both margins, truncated to whole
        // pixels, by printableHeight.
        val tapeImageSize = Size(UnitUtil.MMToPixel(tapeData.length - tapeData.margin * 2f, dpi).toInt(), printableHeight)
        // Pre-binarization pass. Text, numbering, import and table objects whose
        // isNeedBinarization is true are drawn alone on a fresh, unfilled bitmap of the editable
        // size. The error-diffused result is stored on the Drawable. Every other type, and every
        // object that needs no binarization, has its thresholdImage cleared.
        objectList.forEach { it.thresholdImage = null }
        if (isThreshold && tapeImageSize.width != 0 && tapeImageSize.height != 0) {
            for (obj in objectList) {
                // A new bitmap for each object keeps the others out of that object's binarized
                // image.
                val image: Bitmap = Bitmap.createBitmap(tapeImageSize.width, tapeImageSize.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(image)

                var createResult = true
                when (obj.objectType) {
                    ObjectType.textType     -> {
                        val text = obj.text ?: continue
                        if (text.isNeedBinarization()) {
                            // prepare runs before createImage, both here and in
                            // createEditableImage. It hands the object the top margin, dpi and
                            // tape data that the drawing then uses.
                            text.prepare(topMarginPx, dpi, tapeData)
                            text.createImage(context, canvas, dpi)
                        } else {
                            createResult = false
                        }
                    }
                    ObjectType.numberingType -> {
                        val nume = obj.numbering ?: continue
                        if (nume.isNeedBinarization()) {
                            nume.prepare(topMarginPx, dpi, tapeData)
                            nume.createImage(context, canvas, dpi, page)
                        } else {
                            createResult = false
                        }
                    }
                    ObjectType.dateType     -> {
                        createResult = false
                    }
                    ObjectType.importType   -> {
                        val column = getColumnData() ?: continue
                        val import = obj.importObj ?: continue
                        // Unlike the other types, the import check takes the page and the column
                        // data.
                        if (import.isNeedBinarization(page, column)) {
                            import.prepare(topMarginPx, dpi, tapeData)
                            import.createImage(context, canvas, dpi, page, column)
                        } else {
                            createResult = false
                        }
                    }
                    ObjectType.tableType    -> {
                        val table = obj.table ?: continue
                        if (table.isNeedBinarization()) {
                            table.prepare(topMarginPx, dpi, tapeData)
                            table.createImage(context, canvas, dpi)
                        } else {
                            createResult = false
                        }
                    }
                    ObjectType.imageType    -> {
                        createResult = false
                    }
                    ObjectType.borderType   -> {
                        createResult = false
                    }
                    ObjectType.barcodeType  -> {
                        createResult = false
                    }
                    ObjectType.figureType   -> {
                        createResult = false
                    }
                    ObjectType.pdfType -> {
                        createResult = false
                    }
                    else -> {
                        createResult = false
                    }
                }

                // An image is stored only for objects actually drawn in this pass.
                // createEditableImage then copies it instead of drawing the object again.
                if (createResult) {
                    obj.thresholdImage = getThresholdImageForEmoji(image)
                }
            }
        }

        // Every later stage is built from this one bitmap. The printable and tape images only
        // reposition it.
        val editableImage = createEditableImage(context, printableHeight, topMarginPx, page, isThreshold, dpi)

        if (imageKind == LabelEntity.ImageKind.EditableImage) {
            return editableImage

        } else {
            val printableImage = createPrintableImage(editableImage, printableHeight, dpi)

            if (imageKind == LabelEntity.ImageKind.PrintableImage) {
                return printableImage

            } else {
                return createTapeImage(topMarginPx, printableImage, dpi)
            }
        }
    }

    /**
     * Paints a white bitmap, as long as the tape length minus both margins and as tall as
     * printableHeight. It then handles each object in list order. A stored thresholdImage is
     * copied 1:1 at the origin; otherwise the object is prepared and drawn live.
     * setMakeBarcodeImage runs first so barcode and import objects have their generators before
     * any drawing.
     */
    private fun createEditableImage(context: Context, printableHeight: Int, topMarginPx: Double, page: Int, isThreshold: Boolean, dpi: Double): Bitmap {
        val editableImageSize = Size(UnitUtil.MMToPixel(tapeData.length - tapeData.margin * 2f, dpi).toInt(), printableHeight)
        // A zero width or height, for example when the margins use up the whole length, returns an
        // undrawn 1×1 bitmap. This avoids calling createBitmap with a zero size, which Android
        // rejects.
        if (editableImageSize.width == 0 || editableImageSize.height == 0) {
           return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        val editableImage = Bitmap.createBitmap(editableImageSize.width, editableImageSize.height, Bitmap.Config.ARGB_8888)
        val editableCanvas = Canvas(editableImage)

        val editableBackgroundPaint = Paint()
        editableBackgroundPaint.color = Color.WHITE
        editableBackgroundPaint.style = Paint.Style.FILL
        editableCanvas.drawRect(0F, 0F, editableImageSize.width.toFloat(), editableImageSize.height.toFloat(), editableBackgroundPaint)

        AppLogger.writer.log("object list size:${this.objectList.size}  from createImage()")

        setMakeBarcodeImage()
        for (obj in objectList) {
            AppLogger.writer.log("object type:${obj.objectType}")

            val thresholdImage = obj.thresholdImage
            if (thresholdImage != null) {
                // The stored image was made at this same editable size, so the source and
                // destination rectangles are identical.
                val srcEditable = Rect(0, 0, thresholdImage.width, thresholdImage.height)
                val dst: Rect = srcEditable
                editableCanvas.drawBitmap(thresholdImage, srcEditable, dst, editableBackgroundPaint)

            } else {
                when (obj.objectType) {
                    ObjectType.textType     -> {
                        val text = obj.text ?: continue
                        text.prepare(topMarginPx, dpi, tapeData)
                        text.createImage(context, editableCanvas, dpi)
                    }
                    ObjectType.numberingType -> {
                        val nume = obj.numbering ?: continue
                        nume.prepare(topMarginPx, dpi, tapeData)
                        nume.createImage(context, editableCanvas, dpi, page)
                    }
                    ObjectType.dateType     -> {
                        val date = obj.date ?: continue
                        date.prepare(topMarginPx, dpi, tapeData)
                        date.createImage(context, editableCanvas, dpi)
                    }
                    ObjectType.importType   -> {
                        // Without column data, the import object is not drawn at all.
                        val column = getColumnData() ?: continue
                        val import = obj.importObj ?: continue
                        import.prepare(topMarginPx, dpi, tapeData)
                        import.createImage(context, editableCanvas, dpi, page, column)
                    }
                    ObjectType.tableType    -> {
                        val table = obj.table ?: continue
                        table.prepare(topMarginPx, dpi, tapeData)
                        // Table cells are text objects of their own. Each one is prepared before
                        // the table draws them.
                        table.textObjects.forEach { t -> t.prepare(topMarginPx, dpi, tapeData) }

                        table.createImage(context, editableCanvas, dpi)
                    }
                    ObjectType.imageType    -> {
                        val imageObj = obj.image ?: continue
                        imageObj.prepare(topMarginPx, dpi, tapeData)
                        imageObj.createImage(editableCanvas, dpi, isThreshold)
                    }
                    ObjectType.borderType   -> {
                        val border = obj.border ?: continue
                        border.prepare(topMarginPx, dpi, tapeData)
                        border.createImage(editableCanvas, dpi)
                    }
                    ObjectType.barcodeType  -> {
                        val barcode = obj.barcode ?: continue
                        barcode.prepare(topMarginPx, dpi, tapeData)
                        barcode.createImage(editableCanvas, dpi)
                    }
                    ObjectType.figureType   -> {
                        obj.line?.let {
                            it.prepare(topMarginPx, dpi, tapeData)
                            it.createImage(editableCanvas, dpi)
                        }
                        obj.rectangle?.let {
                            it.prepare(topMarginPx, dpi, tapeData)
                            it.createImage(editableCanvas, dpi)
                        }
                        obj.ellipse?.let {
                            it.prepare(topMarginPx, dpi, tapeData)
                            it.createImage(editableCanvas, dpi)
                        }
                    }
                    ObjectType.pdfType -> {
                        val pdf = obj.pdf ?: continue
                        pdf.prepare(topMarginPx, dpi, tapeData)
                        pdf.createImage(editableCanvas, dpi, page, isThreshold)
                    }
                    else -> {
                        // 何もしない
                    }
                }
            }
        }

        return editableImage
    }

    /**
     * Centres the editable image horizontally in a white bitmap as wide as the full tape length,
     * so both length margins stay blank. Example: a full width of 360 px and an editable width of
     * 283 px give an offset of 77 / 2, truncated to 38. The image keeps its own height and starts
     * at the top edge.
     */
    private fun createPrintableImage(editableImage: Bitmap, printableHeight: Int, dpi: Double): Bitmap {
        val printableImageSize = Size(UnitUtil.MMToPixel(tapeData.length, dpi).toInt(), printableHeight)

        val printableImage = Bitmap.createBitmap(printableImageSize.width, printableImageSize.height, Bitmap.Config.ARGB_8888)
        val printableCanvas = Canvas(printableImage)

        val printableBackgroundPaint = Paint()
        printableBackgroundPaint.color = Color.WHITE
        printableBackgroundPaint.style = Paint.Style.FILL
        printableCanvas.drawRect(0F, 0F, printableImageSize.width.toFloat(), printableImageSize.height.toFloat(), printableBackgroundPaint)

        val viewHorizonCenter = ((printableImageSize.width - editableImage.width) / 2)
        val editableImageRect = Rect(0, 0, editableImage.width, editableImage.height)
        val printableImageRect = Rect(viewHorizonCenter, 0, viewHorizonCenter + editableImage.width, editableImage.height)
        printableCanvas.drawBitmap(editableImage, editableImageRect, printableImageRect, printableBackgroundPaint)

        return printableImage
    }

    /**
     * Works like createPrintableImage, but also moves the editable image down by the special
     * tape's top margin minus the margin a normal tape would have. Example: a normal margin of
     * 10.5 px and a special margin of 20 px shift it by 9, after toInt truncates 9.5. A negative
     * difference moves it up.
     */
    private fun createPrintableImageForSpecializedTape(editableImage: Bitmap, printableHeight: Int,
                                                       normalTapeTopMarginPx: Double, specializedTapeTopMarginPx: Double,
                                                       dpi: Double): Bitmap {
        val printableImageSize = Size(UnitUtil.MMToPixel(tapeData.length, dpi).toInt(), printableHeight)

        val printableImage = Bitmap.createBitmap(printableImageSize.width, printableImageSize.height, Bitmap.Config.ARGB_8888)
        val printableCanvas = Canvas(printableImage)

        val printableBackgroundPaint = Paint()
        printableBackgroundPaint.color = Color.WHITE
        printableBackgroundPaint.style = Paint.Style.FILL
        printableCanvas.drawRect(0F, 0F, printableImageSize.width.toFloat(), printableImageSize.height.toFloat(), printableBackgroundPaint)

        val viewHorizonCenter = ((printableImageSize.width - editableImage.width) / 2)
        val topMarginDiff = (specializedTapeTopMarginPx - normalTapeTopMarginPx).toInt()
        val editableImageRect = Rect(0, 0, editableImage.width, editableImage.height)
        val printableImageRect = Rect(viewHorizonCenter, topMarginDiff, viewHorizonCenter + editableImage.width, editableImage.height + topMarginDiff)
        printableCanvas.drawBitmap(editableImage, editableImageRect, printableImageRect, printableBackgroundPaint)

        return printableImage
    }

    /**
     * Sizes the result from the tape length and tape width, both in millimetres. The printable
     * image goes at x 0 and at y equal to topMargin truncated to an int. The area around it stays
     * white.
     */
    private fun createTapeImage(topMargin: Double, printableImage: Bitmap, dpi: Double): Bitmap {
        // プリンターへの渡すイメージ作成
        val printerImageSize = Size(UnitUtil.MMToPixel(tapeData.length, dpi).toInt(), UnitUtil.MMToPixel(tapeData.width, dpi).toInt())
        val printerImage = Bitmap.createBitmap(printerImageSize.width, printerImageSize.height, Bitmap.Config.ARGB_8888)
        val printerCanvas = Canvas(printerImage)

        val printerBackgroundPaint = Paint()
        printerBackgroundPaint.color = Color.WHITE
        printerBackgroundPaint.style = Paint.Style.FILL
        printerCanvas.drawRect(0F, 0F, printerImageSize.width.toFloat(), printerImageSize.height.toFloat(), printerBackgroundPaint)

        val topMarginPx = topMargin.toInt()
        val editableImageRect = Rect(0, 0, printableImage.width, printableImage.height)
        val printerImageRect = Rect(0, topMarginPx, printableImage.width, topMarginPx + printableImage.height)
        printerCanvas.drawBitmap(printableImage, editableImageRect, printerImageRect, printerBackgroundPaint)

        return printerImage
    }

    // MEMO: 新バージョンを追加した場合はメソッドを追加して対応する
    private fun fileFormat(version: String): Any {
        // Whatever the version, this returns a DocumentV1, so toJson and factory take their V1
        // branch.
        var doc: Any = DocumentV1()

        return doc
    }

    /**
     * Returns the first object of the given type that passes the option filter, or null. Option 0
     * takes any object of the type. Option 1 asks for inverted text (text, date, numbering, or any
     * table cell), a symbol image, or a solid-filled figure. For import objects, 1, 2 and 3 select
     * text, barcode1 and barcode2 data. For barcodes, 1 means 1D and 2 means 2D. Border and PDF
     * ignore the option.
     */
    fun findObjectFirst(objectType: ObjectType, option: Int = 0): ObjectBase? {
        for (obj in this.objectList) {
            if (obj.objectType == objectType) {
                when (obj.objectType) {
                    ObjectType.textType -> {
                        if (option == 1) {
                            val text = obj.text
                            if (text != null && text.textOption.fontInfo.invert) return text
                        } else {
                            return obj.text
                        }
                    }
                    ObjectType.dateType -> {
                        if (option == 1) {
                            val date = obj.date
                            if (date != null && date.textOption.fontInfo.invert) return date
                        } else {
                            return obj.date
                        }
                    }
                    ObjectType.numberingType -> {
                        if (option == 1) {
                            val numbering = obj.numbering
                            if (numbering != null && numbering.textOption.fontInfo.invert) return numbering
                        } else {
                            return obj.numbering
                        }
                    }
                    ObjectType.importType -> {
                        if (option > 0) {
                            val import = obj.importObj ?: continue
                            when (option) {
                                1 -> {
                                    if (import.dataAttr == DataAttr.text) return import
                                }
                                2 -> {
                                    if (import.dataAttr == DataAttr.barcode1) return import
                                }
                                3 -> {
                                    if (import.dataAttr == DataAttr.barcode2) return import
                                }
                            }
                        } else {
                            return obj.importObj
                        }
                    }
                    ObjectType.tableType -> {
                        if (option == 1) {
                            val textObjects = obj.table?.textObjects ?: continue
                            for (item in textObjects) {
                                if (item.textOption.fontInfo.invert) return obj.table
                            }
                        } else {
                            return obj.table
                        }
                    }
                    ObjectType.imageType -> {
                        val image = obj.image ?: continue
                        if (option == 1 && image.isSymbol) return image
                        // Images split in two: option 1 finds only symbols, and every other option
                        // finds only non-symbol images.
                        if (option != 1 && !image.isSymbol) return image
                    }
                    ObjectType.borderType -> {
                        return obj.border
                    }
                    ObjectType.barcodeType -> {
                        val barcode = obj.barcode ?: continue
                        // Option 0 matches no barcode. Only 1 or 2 select one, by whether its type
                        // is 1D.
                        if (barcode.type.isBarcode1d() && option == 1)  return barcode
                        if (!barcode.type.isBarcode1d() && option == 2) return barcode
                    }
                    ObjectType.figureType -> {
                        if (option == 1) {
                            if (obj.line?.fillOption?.mode == FillMode.solid) return obj.line
                            if (obj.rectangle?.fillOption?.mode == FillMode.solid) return obj.rectangle
                            if (obj.ellipse?.fillOption?.mode == FillMode.solid) return obj.ellipse
                        } else {
                            // Returns the first non-null of line, rectangle and ellipse. A figure
                            // Drawable with none of them is passed over.
                            val figure = obj.line ?: obj.rectangle ?: obj.ellipse ?: continue
                            return figure
                        }
                    }
                    ObjectType.pdfType -> {
                        return obj.pdf
                    }
                    else -> {
                        // 何もしない
                    }
                }
            }
        }

        return null
    }

    // 単項目の絵文字の反映のため。
    private fun getThresholdImageForEmoji(image: Bitmap): Bitmap {
        // Every pre-binarized object goes through errdiff with isSymbol false, whatever its type.
        return DitherMethod.errdiff.getThresholdImage(image, isOpaque = false)
    }

    /**
     * Numbering, import and PDF objects each decide the page count in getPages, so at most one of
     * these kinds may appear. Example: one numbering and one PDF object make two kinds, so this is
     * true. Two numbering objects are one kind, so false.
     */
    private fun hasMultipleUniqueObject(): Boolean {
        // 存在した場合にtrueを返すオブジェクト
        val uniqueTypes: List<ObjectType> = listOf(ObjectType.numberingType, ObjectType.importType, ObjectType.pdfType)
        // 存在するオブジェクトをリストへ追加
        val objects = uniqueTypes.filter { t -> findObjectFirst(t, 0) != null }
        // 2種類以上の設定の場合はエラーになる
        return objects.size > 1
    }

    /**
     * Gives each barcode and import object callbacks into this entity's generators. QR and
     * DataMatrix barcodes get the 2D makers, ean128 gets none, and every other barcode type gets
     * makeBarcode1D. Import objects get the 1D maker for barcode1 data and the QR or DataMatrix
     * maker for barcode2, and nothing for text. This runs on every createEditableImage call, so
     * newly appended objects are covered too.
     */
    private fun setMakeBarcodeImage() {
        val objects = getAllObject()
        for (obj in objects) {
            if (obj.barcode != null) {
                val barcode = obj.barcode ?: continue
                when (barcode.type) {
                    BarcodeType.qrcode -> {
                        barcode.makeQRCode = { text, size, quality ->
                            this.makeQRCode(text, size, quality)
                        }
                    }
                    BarcodeType.datamatrix -> {
                        barcode.makeDataMatrix = { text, shape, prefix ->
                            this.makeDataMatrix(text, shape, prefix)
                        }
                    }
                    BarcodeType.ean128 -> {
                    }
                    else -> {
                        barcode.makeBarcode1D = { text, type, showText, checkDigit, height, resolution ->
                            this.makeBarcode1D(text, type, showText, checkDigit, height, resolution)
                        }
                    }
                }
            } else if (obj.importObj != null) {
                val import = obj.importObj ?: continue
                when (import.dataAttr) {
                    DataAttr.barcode1 -> {
                        import.makeBarcode1D = { text, type, showText, checkDigit, height, resolution ->
                                this.makeBarcode1D(text, type, showText, checkDigit, height, resolution) }
                    }
                    DataAttr.barcode2 -> {
                        when (import.barcodeType) {
                            BarcodeType.qrcode -> {
                                import.makeQRCode = { text, size, quality ->
                                        this.makeQRCode(text, size, quality)
                                }
                            }
                            BarcodeType.datamatrix -> {
                                import.makeDataMatrix = { text, shape, prefix ->
                                        this.makeDataMatrix(text, shape, prefix)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    DataAttr.text -> {
                    }
                }
            }
        }
    }

    /**
     * Starts with default tape data, no column data and an empty object list. Content arrives
     * through factory, the setters or objectAppend.
     */
    constructor()

    // Property forms of the tape accessors, as the view models and screens read and set them.
    @get:JvmName("tapeKindValue") @set:JvmName("tapeKindValue")
    var tapeKind: TapeKind get() = getTapeKind(); set(value) = setTapeKind(value)
    @get:JvmName("tapeWidthValue") @set:JvmName("tapeWidthValue")
    var tapeWidth: Double get() = getTapeWidth(); set(value) = setTapeWidth(value)
    @get:JvmName("tapeLengthValue") @set:JvmName("tapeLengthValue")
    var tapeLength: Double get() = getTapeLength(); set(value) = setTapeLength(value)
    @get:JvmName("tapeMarginValue") @set:JvmName("tapeMarginValue")
    var tapeMargin: Double get() = getTapeMargin(); set(value) = setTapeMargin(value)
    @get:JvmName("autoLengthValue") @set:JvmName("autoLengthValue")
    var autoLength: Boolean get() = getAutoLength(); set(value) = setAutoLength(value)
    @get:JvmName("tapeConfigValue") @set:JvmName("tapeConfigValue")
    var tapeConfig: TapeData get() = getTapeConfig(); set(value) = setTapeConfig(value)
    @get:JvmName("allObjectValue")
    val allObject: List<Drawable> get() = getAllObject()
    @get:JvmName("pagesValue")
    val pages: Int get() = getPages()

    fun setTapeKind(kind: TapeKind) {tapeData.kind = kind}

    /**
     * Returns false at once if loading dropped objects or the tape data reports itself invalid.
     * Otherwise every object's own validation runs, without stopping at the first failure, and the
     * result is true only if all pass. The callback, with its type, GS1 flag, data and DataMatrix
     * shape arguments, is passed only to barcode objects.
     */
    fun checkValidation(checkValidation: (type: BarcodeType, gs1Format: Boolean?, data: String, symbol: DatamatrixShape?) -> Int): Boolean {
        if (!this.validationResult || !this.tapeData.validationResult) return false

        var result = true
        for (obj in this.getAllObject()) {
            when (obj.objectType) {
                ObjectType.textType -> {
                    val text = obj.text ?: continue
                    if (!text.validation()) result = false
                }
                ObjectType.dateType -> {
                    val date = obj.date ?: continue
                    if (!date.validation()) result = false
                }
                ObjectType.numberingType -> {
                    val nume = obj.numbering ?: continue
                    if (!nume.validation()) result = false

                }
                ObjectType.importType -> {
                    val import = obj.importObj ?: continue
                    if (!import.validation()) result = false

                }
                ObjectType.tableType -> {
                    val table = obj.table ?: continue
                    if (!table.validation()) result = false
                }
                ObjectType.imageType -> {
                    val image = obj.image ?: continue
                    if (!image.validation()) result = false

                }
                ObjectType.borderType -> {
                    val border = obj.border ?: continue
                    if (!border.validation()) result = false

                }
                ObjectType.barcodeType -> {
                    val barcode = obj.barcode ?: continue
                    if (!barcode.validation(checkValidation)) result = false

                }
                ObjectType.figureType -> {
                    obj.line?.let { if (!it.validation()) result = false }
                    obj.rectangle?.let { if (!it.validation()) result = false }
                    obj.ellipse?.let { if (!it.validation()) result = false }
                }
                ObjectType.pdfType -> {
                    val pdf = obj.pdf ?: continue
                    if (!pdf.validation()) result = false

                }
                else -> {
                    // 何もしない
                    continue
                }
            }
        }

        return result
    }

    /**
     * Looks up the margins for the current tape kind and width in the cable tape data supported
     * for printerName. It then renders with the height between those margins instead of
     * printableHeight. The first matching entry is used, so one must exist. For PrintableImage,
     * the editable image is laid out by createPrintableImageForSpecializedTape, with half the
     * leftover tape width as the normal-tape margin. For other kinds, createImage works with the
     * cable margins directly.
     */
    fun createCableTapeImage(context: Context, dpi: Double, printableHeight: Int, printerName: String, imageKind: ImageKind, page: Int = 0, isThreshold: Boolean = true): Bitmap {
        val tapeWidth = getTapeWidth()
        val tapeWidthPx = UnitUtil.MMToPixel(tapeWidth, dpi)
        val tapeKind = getTapeKind()
        // Width is compared with ==, so the width from the plist must equal getTapeWidth exactly
        // for an entry to match.
        val cableTape = supportedCableTapeData(context, printerName).filter { t ->
            t.kind == tapeKind &&
                    t.tapeWidthMM == tapeWidth
        }
        val topMarginPx = UnitUtil.MMToPixel(cableTape[0].topMarginMM, dpi)
        val bottomMarginPx =  UnitUtil.MMToPixel(cableTape[0].bottomMarginMM, dpi)
        // Example: a tape 85 px wide with margins of 20 and 15 px leaves 50 px, which becomes
        // createImage's printableHeight.
        val area = tapeWidthPx - topMarginPx - bottomMarginPx
        AppLogger.writer.log("dpi: ${dpi}" + "  area: ${area}")

        return if (imageKind == LabelEntity.ImageKind.PrintableImage) {
            val editableImage = createImage(context, dpi, area.toInt(), topMarginPx, bottomMarginPx, LabelEntity.ImageKind.EditableImage, page, isThreshold)
            createPrintableImageForSpecializedTape(editableImage, printableHeight, (tapeWidthPx - printableHeight) / 2, topMarginPx, dpi)

        } else {
            createImage(context, dpi, area.toInt(), topMarginPx, bottomMarginPx, imageKind, page, isThreshold)
        }

    }

    /**
     * Centres the printable band across the tape width by splitting the leftover equally into top
     * and bottom margins. Example: a tape 85 px wide with printableHeight 64 gives 10.5 px on each
     * side.
     */
    fun createNormalTapeImage(context: Context, dpi: Double, printableHeight: Int, imageKind: ImageKind, page: Int = 0, isThreshold: Boolean = true): Bitmap {
        val tapeWidth = UnitUtil.MMToPixel(getTapeWidth(), dpi)
        val topMargin = (tapeWidth - printableHeight) / 2
        AppLogger.writer.log("dpi: ${dpi}" + "  area: ${printableHeight}")

        return createImage(context, dpi, printableHeight, topMargin, topMargin, imageKind, page, isThreshold)
    }

    /**
     * Collects objects grouped by the order of the requested types, not by list order. For
     * example, [borderType, textType] returns all borders before all texts. Only text, date,
     * numbering, table and border objects can be collected. An empty result is returned as null
     * rather than as an empty list.
     */
    fun getObjects(objectType: List<ObjectType>): List<ObjectBase>? {
        val objectList: MutableList<ObjectBase> =  mutableListOf<ObjectBase>()
        for (type in objectType) {
            for (item in this.objectList) {
                if (type == item.objectType) {
                    when (type) {
                        ObjectType.textType -> {
                            val obj = item.text ?: continue
                            objectList.add(obj)
                        }
                        ObjectType.dateType -> {
                            val obj = item.date ?: continue
                            objectList.add(obj)
                        }
                        ObjectType.numberingType -> {
                            val obj = item.numbering ?: continue
                            objectList.add(obj)
                        }
                        ObjectType.tableType -> {
                            val obj = item.table ?: continue
                            objectList.add(obj)
                        }
                        ObjectType.borderType -> {
                            val obj = item.border ?: continue
                            objectList.add(obj)
                        }
                        else -> {
                            // 何もしない
                            continue
                        }
                    }
                }
            }
        }

        return if (objectList.isEmpty()) null else objectList
    }

    /**
     * Returns the live list, not a copy, so later objectAppend or objectRemoveAll calls show
     * through it.
     */
    fun getAllObject(): List<Drawable> {
        return objectList
    }

    /**
     * Decides the page count in priority order: import rows first, then PDF pages, then the
     * numbering range. With none of these, the count is 1.
     */
    fun getPages(): Int {
        if (columnData != null) {
            val obj = this.findObjectFirst(ObjectType.importType)
            if (obj is ImportObject) {
                // リードヘッダーがある場合、その行はページに含めない
                return if (columnData!!.leadHeader) {
                    columnData!!.rows.size - 1
                } else {
                    columnData!!.rows.size
                }
            }
        }

        val pdf = this.findObjectFirst(ObjectType.pdfType) as? PdfObject
        if (pdf == null) {
            val numbering = this.findObjectFirst(ObjectType.numberingType) as? NumberingObject
            if (numbering == null) return 1

            var repeat = 0
            // Each numeric part overwrites repeat, so the last numeric part decides the count. If
            // there are only string parts, the result is 0.
            for (option in numbering.numberingOptions) {
                if (option.type == NumberingType.numeric) {
                    var start = BigDecimal(option.start.ifEmpty { "1.0" })
                    var step = BigDecimal(option.step.ifEmpty  { "1.0" })
                    // An empty start or step defaults to 1.0, and an empty limit to start + step,
                    // which gives two values. A non-numeric string makes the BigDecimal
                    // constructor throw NumberFormatException.
                    var limit = BigDecimal(option.limit.ifEmpty { (start + step * BigDecimal(1)).toString() })
                    // compareTo ignores scale, so a step of "0" and a step of "0.00" both count as
                    // zero. With a zero step, the limit rounded up is the count. Otherwise the
                    // count is (limit − start) / step rounded up, plus 1. Example: start 1, step 2
                    // and limit 10 give 4.5, which rounds to 5, plus 1 is 6.
                    repeat = if (step.compareTo(BigDecimal(0.0)) == 0) {
                        limit.setScale(0, RoundingMode.UP).toInt()
                    } else {
                        (limit - start).divide(step, 0, RoundingMode.UP).toInt() + 1
                    }
                }
            }

            return repeat
        }

        // With a PDF object there is one page per source entry.
        return pdf.source.size
    }

    fun setTapeMargin(margin: Double) {
        tapeData.margin = margin
    }

    /**
     * Keeps the given TapeData by reference, so later changes the caller makes to it also change
     * this label.
     */
    fun setTapeConfig(tapeConfig: TapeData) {
        this.tapeData = tapeConfig
    }

    fun setTapeWidth(width: Double) {
        tapeData.width = width
    }

    fun setTapeLength(length: Double) {
        tapeData.length = length
    }

    fun setAutoLength(autoLength: Boolean) {
        tapeData.autoLength = autoLength
    }

    fun getColumnData(): ColumnData? = columnData

    /**
     * Both arguments are needed. If either is null, the column data is cleared.
     */
    fun setColumnData(rows: List<List<String>>?, isHeader: Boolean?) {
        if (rows == null || isHeader == null) {
            columnData = null
            return
        }

        columnData = ColumnData(rows, isHeader)
    }

    /**
     * Each objectAppend overload wraps its object in a Drawable and adds it at the end. That puts
     * it on top when the label is drawn.
     */
    fun objectAppend(barcode: BarcodeObject) {
        objectList.add(Drawable(barcode))
    }

    fun objectAppend(border: BorderObject) {
        objectList.add(Drawable(border))
    }

    fun objectAppend(date: DateObject) {
        objectList.add(Drawable(date))
    }

    fun objectAppend(ellipse: EllipseObject) {
        objectList.add(Drawable(ellipse))
    }

    fun objectAppend(image: ImageObject) {
        objectList.add(Drawable(image))
    }

    fun objectAppend(importObj: ImportObject) {
        objectList.add(Drawable(importObj))
    }

    fun objectAppend(line: LineObject) {
        objectList.add(Drawable(line))
    }

    fun objectAppend(nullObject: NullShapeObject) {
        objectList.add(Drawable(nullObject))
    }

    fun objectAppend(numbering: NumberingObject) {
        objectList.add(Drawable(numbering))
    }

    fun objectAppend(pdf: PdfObject) {
        objectList.add(Drawable(pdf))
    }

    fun objectAppend(rectangle: RectangleObject) {
        objectList.add(Drawable(rectangle))
    }

    fun objectAppend(table: TableObject) {
        objectList.add(Drawable(table))
    }

    fun objectAppend(text: TextObject) {
        objectList.add(Drawable(text))
    }

    /**
     * Clears only the objects. Tape data, column data and validationResult are kept.
     */
    fun objectRemoveAll() {
        this.objectList.clear()
    }

    fun getTapeKind(): TapeKind {
        return tapeData.kind
    }

    fun getTapeLength(): Double {
        return tapeData.length
    }

    fun getTapeWidth(): Double {
        return tapeData.width
    }

    fun getTapeMargin(): Double {
        return tapeData.margin
    }

    fun getAutoLength(): Boolean {
        return tapeData.autoLength
    }

    /**
     * Returns the live instance, so changes made through it affect the label directly.
     */
    fun getTapeConfig(): TapeData {
        return tapeData
    }

    /* **************************************************************
     * ファイル形式
     ************************************************************** */
    @Throws(DataStoreException::class)
    fun toJson(signature: String, version: String): Any {
        // fileFormat yields a DocumentV1 for any version, so this reaches convertToJson. The other
        // branches throw LoadError.
        when (val format = this.fileFormat(version)) {
            is DocumentV1 -> {
                return this.convertToJson(signature, version)
            }
            is DocumentV2 -> {
                // TODO: 未実装
                throw(DataStoreException(DataStoreError.LoadError))
            }
            else -> {
                throw(DataStoreException(DataStoreError.LoadError))
            }
        }
    }

    /**
     * Checks the header signature against the two accepted strings and throws InvalidSignature for
     * anything else. It then parses the whole document as V1 and loads it. Loaded objects are
     * added after any objects already present.
     */
    fun factory(json: String) {
        val header = DocumentHeader.fromJson(json)
        if (header.signature != "EPSON Label Editor layout data" &&
            header.signature != "Epson Label Editor mobile layout data") {
            throw(DataStoreException(DataStoreError.InvalidSignature))
        }

        when (val format = this.fileFormat(header.version)) {
            is DocumentV1 -> {
                val doc = DocumentV1.fromJson(json)
                convertFromJson(doc)

            }
            is DocumentV2 -> {
                // TODO: 未実装
                throw(DataStoreException(DataStoreError.NotImplementation))
            }
            else -> {
                // 何もしない
            }
        }
    }

    /**
     * Reads the tape-data plist from the app assets and flattens it into one SupportedTapeKindData
     * per printer and tape entry. Each top-level value is a map holding Name, Dpi and any number
     * of tape maps. Margins and printable area are stored in pixels and converted to millimetres
     * with that printer's Dpi, while TapeWidth is kept as is. An IOException yields an empty list.
     */
    fun supportedCableTapeData(context: Context, printerName: String): List<SupportedTapeKindData> {
        val result = mutableListOf<SupportedTapeKindData>()
        var root: HashMap<*, *>? = null
        try {
            val inputStream = context.resources.assets.open(
                PlistName.TapeData.rawValue
            )
            val parsed = PlistParser.parse(inputStream, true)
            // A plist whose root is not a dictionary is handled the same way as a read failure.
            root = if (parsed is HashMap<*, *>) parsed else null
            if (root == null) throw IOException()
            inputStream.close()
        } catch (e: IOException) {
            AppLogger.writer.error(e)
            root = null
        }

        root?.let {
            for (k in it) {
                val value = k.value as HashMap<*, *>? ?: continue
                val name = value["Name"] as? String ?: ""
                // Dpi is read as a Float and truncated to an int. When it is absent, 0 is used.
                val dpi = (value["Dpi"] as? Float)?.toInt() ?: 0

                // Every key other than Name and Dpi is treated as a tape entry.
                val tapes = value.keys.filter { t -> t as String != "Name" && t != "Dpi"  }
                for (k in tapes) {
                    val tape = value[k] as? HashMap<*, *> ?: emptyMap<String, Any>()

                    // Missing tape fields become an empty kind name or 0.0.
                    val kind = tape["Kind"] as? String ?: ""
                    val tapeWidth = (tape["TapeWidth"] as? Float)?.toDouble() ?: 0.0
                    val topMargin = (tape["TopMargin"] as? Float)?.toDouble() ?: 0.0
                    val bottomMargin = (tape["BottomMargin"] as? Float)?.toDouble() ?: 0.0
                    val printableArea = (tape["PrintableArea"] as? Float)?.toDouble() ?: 0.0

                    result.add(
                        SupportedTapeKindData(
                            name,
                            TapeKind.fromKindName(kind),
                            tapeWidth,
                            UnitUtil.pixelToMM(topMargin, dpi.toDouble()),
                            UnitUtil.pixelToMM(bottomMargin, dpi.toDouble()),
                            UnitUtil.pixelToMM(printableArea, dpi.toDouble())))
                }
            }
        }

        // Keeps the entries whose printer name appears within printerName, so a longer model
        // string still matches a shorter entry name. The result is sorted by printer name, then by
        // kind.
        return result.filter { printerName.contains(it.printerName) }.toMutableList()
            .sortedWith(compareBy<SupportedTapeKindData> { it.printerName }.thenBy { it.kind })
    }

    /* **************************************************************
     * 描画関連
     ************************************************************** */
    fun makeDataMatrix(code: String, shape: LWPrintDataMatrix.ShapeType, prefix: LWPrintDataMatrix.PrefixType): Bitmap? {
        // The text is encoded with Kotlin's default UTF-8 toByteArray. Returns null when the
        // library produces no bitmap; otherwise it returns the bitmap passed through
        // flattenOnColor with white.
        var realCode = code
        if (prefix == LWPrintDataMatrix.PrefixType.FNC1) {
            realCode = "${Char(datamatrixFnc1Prefix)}$code"
        }
        val bitmap = LWPrintDataMatrix.makeCode(realCode.toByteArray(), shape, prefix, 0) ?: return null
        return bitmap.flattenOnColor(Color.WHITE)
    }

    /**
     * Uses a fixed Standard bar width and Medium ratio. Unlike the 2D makers, the library's bitmap
     * is returned as is, with no white background fill.
     */
    fun makeBarcode1D(code: String, type: LWPrintBarcode.Type, showText: Boolean, checkDigit: Boolean, height: Int, resolution: Int): Bitmap? {
        val width = LWPrintBarcode.Width.Standard
        val ratio = LWPrintBarcode.Ratio.Medium
        return LWPrintBarcode.makeCode(code.toByteArray(), type, width, ratio, showText, checkDigit, height, resolution)
    }

    /**
     * Returns null when the library produces no bitmap. Otherwise the bitmap gets a white
     * background fill, as in makeDataMatrix.
     */
    fun makeQRCode(code: String, size: Int, quality: LWPrintQRCode.DataCorrectQuality): Bitmap? {
        val bitmap = LWPrintQRCode.makeCode(code.toByteArray(), size, quality, true) ?: return null
        return bitmap.flattenOnColor(Color.WHITE)
    }

    /**
     * Chooses which stage createImage returns. EditableImage stops after the objects are drawn.
     * PrintableImage centres that image along the full tape length. TapeImage additionally places
     * the result at the top margin within the full tape width.
     */
    enum class ImageKind {
        TapeImage,  // テープ実寸のバイナリーイメージ
        PrintableImage, // 幅以外のサイズの基準はテープ実寸で、バイナリーイメージ
        EditableImage   // 編集側の基準でバイナリーイメージ
    }


}
