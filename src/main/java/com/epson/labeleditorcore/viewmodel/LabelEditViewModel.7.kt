/*
 * Turns the editor's in-memory label parts into objects on the shared tape label entity held by
 * ApplicationData. setObjectSetting rebuilds the tape configuration, clears every existing object,
 * then walks labelPartsArray in order and appends one entity object per part, so the entity's
 * object order follows the list order. Text, date, numbering, table and barcode parts are built
 * here by copying block flags and font options field by field. Shape, PDF, image and frame parts
 * go to the LabelPartsAdapter's add methods instead. Import-text and numbering parts get their
 * rectangle from the adapter after text is measured at the current dpi.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.entity.Barcode1dInfo
import com.epson.labeleditorcore.entity.Barcode2dInfo
import com.epson.labeleditorcore.entity.BarcodeObject
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.ColumnData
import com.epson.labeleditorcore.entity.DateObject
import com.epson.labeleditorcore.entity.ImportObject
import com.epson.labeleditorcore.entity.LineMode
import com.epson.labeleditorcore.entity.LineOption
import com.epson.labeleditorcore.entity.NumberingObject
import com.epson.labeleditorcore.entity.NumberingOption
import com.epson.labeleditorcore.entity.NumberingType
import com.epson.labeleditorcore.entity.QRCodeCharset
import com.epson.labeleditorcore.entity.QRCodeModel
import com.epson.labeleditorcore.entity.TableObject
import com.epson.labeleditorcore.entity.TapeData
import com.epson.labeleditorcore.entity.TextObject
import com.epson.labeleditorcore.entity.TextOption
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportTextLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import androidx.compose.ui.geometry.Offset
import app.frame.LabelPartsAdapter
import app.text.offsetOf as packOffset
import app.text.TextUtils2.Companion.truncateByGraphemes
import java.math.BigDecimal

/**
 * View model whose published state (the part list, optional column data and dpi) is read by
 * setObjectSetting when the label entity is rebuilt.
 */
class LabelEditViewModel : ViewModelBase() {
    /**
     * Adapter used for text measurement, rectangle computation and for adding shape, PDF, image
     * and frame objects; the import-text and numbering branches depend on its measureTextSize and
     * computeLabelRect.
     */
    internal val labelEditUseCase = LabelPartsAdapter()

    /**
     * Ordered list of the parts being edited; setObjectSetting appends entity objects in exactly
     * this order, so reordering it reorders the saved objects.
     */
    private val labelPartsArray = Published(listOf<LabelParts>())
    /**
     * The import-text branch declares a local also named columnData and reads the column data from
     * ApplicationData, so this property is not read by setObjectSetting.
     */
    private val columnData = OptionalPublished<ImportColumnData?>()
    /**
     * Resolution passed to measureTextSize; it starts at 0.0, so it must be set before
     * setObjectSetting measures import-text or numbering parts.
     */
    private val dpi = Published(0.0)

    // Converts each edited label part into its entity object and appends it to the tape label.
    fun setObjectSetting(isEnableNull: Boolean) {
                // Both published values are read once into locals, so the whole loop works from
                // one snapshot even if they are republished meanwhile.
                val labelEditAry = this.labelPartsArray.value
                val dpi = this.dpi.value
                // The tape configuration is rebuilt from the entity's own width, length,
                // auto-length, margin and kind fields before the objects are rewritten.
                ApplicationData.tapeLabel.labelEntity.tapeConfig =
                        TapeData(
                                ApplicationData.tapeLabel.labelEntity.tapeWidth,
                                ApplicationData.tapeLabel.labelEntity.tapeLength,
                                ApplicationData.tapeLabel.labelEntity.autoLength,
                                ApplicationData.tapeLabel.labelEntity.tapeMargin,
                                ApplicationData.tapeLabel.labelEntity.tapeKind
                        )

                // Every existing object is removed first; without this, each call would append
                // duplicates of all parts on top of the previous result.
                ApplicationData.tapeLabel.labelEntity.objectRemoveAll()

                // objectにパーツを追記
                for (item in labelEditAry) {
                    // The branches are type checks, so a part type with no branch falls to the
                    // empty else and is left out of the entity.
                    when (item) {
        // importText
                        is ImportTextLabelParts -> {
                            // Import-text parts take their size from the measured first data row,
                            // not from the stored width and height, unless no column data exists.
                            val item = item as ImportTextLabelParts
                            // Starts at zero and is replaced either by the measured size or, when
                            // no column data is present, by the part's own width and height.
                            var textWidth = Size.zero
                            // Set only inside the let block, so it tells the code after the block
                            // whether column data was found.
                            var columnData: ColumnData? = null
                            ApplicationData.tapeLabel.labelEntity.columnData?.let {
                                columnData = it
                                // When the data has a header row, row 0 holds the headers, so the
                                // first real data row is rows[1]; otherwise it is rows[0].
                                val texts =
                                    if (it.leadHeader) {
                                        it.rows[1]
                                    } else {
                                        it.rows[0]
                                    }
                                // Sample text is cut to at most 500 grapheme clusters before
                                // measuring, so a very long cell does not size the box.
                                val maxLength = 500
                                // item.column is 1-based: column 3 reads texts[2]; a column of 0
                                // or one past the row length would index out of range.
                                val text1 =
                                    truncateByGraphemes(
                                        texts[item.column.value - 1],
                                        maxLength
                                    )
                                // The measured size of the sample text, at the snapshot dpi,
                                // becomes the input to computeLabelRect below.
                                textWidth = this.labelEditUseCase.measureTextSize(
                                    item,
                                    text1,
                                    dpi = dpi
                                )
                            }

                            // No column data means nothing was measured, so the part's saved width
                            // and height stand in as the size.
                            if (columnData == null) {
                                textWidth =
                                    Size(item.width.value.toFloat(), item.height.value.toFloat())
                            }

                            // The adapter turns the part and the text size into the final
                            // rectangle whose left, top, width and height are stored on the
                            // ImportObject.
                            val editRect: Rect =
                                this.labelEditUseCase.computeLabelRect(item, textWidth)

                            // The object keeps the data attribute and column number so the value
                            // can be filled from the imported data later, not a fixed text.
                            var dataObject = ImportObject(
                                item.dataAttr.value,
                                item.column.value,
                                editRect.left.toDouble(),
                                editRect.top.toDouble(),
                                editRect.width.toDouble(),
                                editRect.height.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Horizontal mirroring is stored as flopped and vertical mirroring as
                            // flipped.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            var textOption = TextOption()
                            // Font settings are copied onto a new TextOption that replaces the
                            // object's default one at the end of this block.
                            textOption.fontInfo.fontName = item.fontName.value
                            textOption.fontInfo.bold = item.isBold.value
                            textOption.fontInfo.italic = item.isItalic.value
                            textOption.fontInfo.underline = item.isUnderline.value
                            textOption.fontInfo.invert = item.isInvert.value
                            textOption.vertical = item.isVertical.value
                            textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            textOption.charSpacing = item.charSpacing.value.toFloat()
                            textOption.lineSpacing = item.lineSpacing.value.toFloat()

                            // Alignment is the last text setting; the whole option set is attached
                            // to the object only after it is filled in.
                            textOption.textAlign = item.textAlign.value
                            dataObject.textOption = textOption

                            // Appending here places the import object at this part's position in
                            // the entity's object order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

        // import1次元
                        is ImportBarcode1dLabelParts -> {
                            // Import 1D barcodes keep the part's saved position and size as they
                            // are; no text is measured for them.
                            val item = item as ImportBarcode1dLabelParts

                            // The trailing comma is allowed by Kotlin; the arguments are
                            // attribute, column, then x, y, width, height.
                            val dataObject = ImportObject(
                                item.dataAttr.value,
                                item.column.value,
                                item.x.value.toDouble(),
                                item.y.value.toDouble(),
                                item.width.value.toDouble(),
                                item.height.value.toDouble(),
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // バーコードオプション
                            val barcode1dInfo = Barcode1dInfo()
                            // hasText tracks whether the encoded content is shown under the bars,
                            // and checkDigit whether a check digit is used.
                            barcode1dInfo.hasText = item.isShowContent.value
                            barcode1dInfo.checkDigit = item.isCheckDigit.value
                            // Start and stop codes are copied only for NW7; other 1D types keep
                            // the Barcode1dInfo defaults for them.
                            if (item.type.value == BarcodeType.nw7) {
                                barcode1dInfo.nw7StartCode = item.startCode.value
                                barcode1dInfo.nw7StopCode = item.stopCode.value
                            }
                            // The barcode type is stored on the object itself, separately from the
                            // 1D option block.
                            dataObject.barcodeType = item.type.value
                            dataObject.barcode1dInfo = barcode1dInfo

                            // Appended in list order like every other part.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

        // import2次元
                        is ImportBarcode2dLabelParts -> {
                            // Import 2D barcodes also keep the part's saved geometry; only the 2D
                            // options depend on the barcode type.
                            val item = item as ImportBarcode2dLabelParts
                            val dataObject = ImportObject(
                                item.dataAttr.value,
                                item.column.value,
                                item.x.value.toDouble(),
                                item.y.value.toDouble(),
                                item.width.value.toDouble(),
                                item.height.value.toDouble(),
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value
                            // バーコードオプション

                            val barcodeInfo= Barcode2dInfo()
                            // Only QR code and Data Matrix set options; any other 2D type keeps a
                            // Barcode2dInfo with its defaults.
                            when(item.type.value)
                            {
                                BarcodeType.qrcode-> {
                                    // QR codes always use model 2 and UTF-8; only the error
                                    // correction level comes from the part.
                                    barcodeInfo.qrModel = QRCodeModel.model2
                                    barcodeInfo.qrEcc =item.errorCorrectionLevel.value
                                    barcodeInfo.qrCharset = QRCodeCharset.utf8
                                }
                                BarcodeType.datamatrix->{
                                    // Data Matrix takes both its shape and its macro setting from
                                    // the part.
                                    barcodeInfo.dmShape=item.dataMatrixModel.value
                                    barcodeInfo.dmMacro=item.datamatrixMacro.value
                                }
                                else->{}
                            }



                            // Type and 2D options are attached after the switch so every 2D type
                            // gets an info object, even an empty one.
                            dataObject.barcodeType = item.type.value

                            dataObject.barcode2dInfo =barcodeInfo



                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

                        is DateLabelParts -> {
                            // Date parts store the format and the date and time split from the
                            // part's date value.
                            val item = item as DateLabelParts

                            // A value whose string has the form <date>T<time>.<fraction> splits on
                            // both "T" and "." into date, time and fraction, so index 0 gives the
                            // date and index 1 the time; the fraction is dropped.
                            val dataObject = DateObject(
                                dateFormat = item.originalFormat.value,
                                dateStr = item.date.value.toString().split("T", ".")[0],
                                timeStr = item.date.value.toString().split("T", ".")[1],
                                item.x.value.toDouble(),
                                item.y.value.toDouble(),
                                item.width.value.toDouble(),
                                item.height.value.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Same block flags as the other text parts: mirroring, rotation and
                            // lock.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            dataObject.textOption.fontInfo.fontName = item.fontName.value
                            // DateObject already owns a TextOption, so its fields are set in place
                            // rather than replaced.
                            dataObject.textOption.fontInfo.bold = item.isBold.value
                            dataObject.textOption.fontInfo.italic = item.isItalic.value
                            dataObject.textOption.fontInfo.underline = item.isUnderline.value
                            dataObject.textOption.fontInfo.invert = item.isInvert.value
                            dataObject.textOption.vertical = item.isVertical.value
                            dataObject.textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            dataObject.textOption.charSpacing =
                                item.charSpacing.value.toFloat()
                            dataObject.textOption.lineSpacing =
                                item.lineSpacing.value.toFloat()
                            // Alignment completes the copy; the date object is then ready to
                            // append.
                            dataObject.textOption.textAlign = item.textAlign.value

                            // Appended in list order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

                        is NumberingLabelParts -> {

                            // テキスト情報
                            val item = item
                            // (テキストボックスの幅) (テキストボックスの高さ)
                            val measureSize = this.labelEditUseCase.measureTextSize(
                                item,
                                item.getNumberingText(0),
                                dpi = dpi
                            )
                            // The box is sized from getNumberingText(0), the text for index 0,
                            // measured at the snapshot dpi and passed through computeLabelRect.
                            val editRect: Rect =
                                this.labelEditUseCase.computeLabelRect(item, measureSize)

                            // Sections are stored in display order: optional prefix string, the
                            // numeric counter, then optional suffix string.
                            val optionList = mutableListOf<NumberingOption>()

                            // An empty prefix adds no section, so a number without a prefix has
                            // only the counter and maybe the suffix.
                            if((item.prefix.value).count() > 0) {
                                val prefixOption = NumberingOption().apply {
                                    this.type = NumberingType.string
                                    this.text = item.prefix.value
                                }
                                optionList.add(prefixOption)
                            }

                            // The counter section carries start, step, digit count, zero-fill flag
                            // and the last value reached.
                            val numbering = NumberingOption().apply {
                                this.type = NumberingType.numeric
                                // 無効な0を除去したいけども、0.0、0.1、0.01、のときに0を残すようにする
                                var ret = item.start.value
                                while (ret.count() > 0) {
                                    if (ret.take(1) == "0") {
                                        ret = ret.drop(1)
                                    } else {
                                        break
                                    }
                                }
                                if (ret.take(1) == ".") {
                                    ret = "0$ret"
                                }

                                // Start and step are passed through the part's removeZeroFill
                                // before they are stored.
                                this.start = item.removeZeroFill(item.start.value)
                                this.step = item.removeZeroFill(item.step.value)
                                // digits and zeroFill come straight from the part's integer-digit
                                // and zero-padding settings.
                                this.digits = item.integerDigit
                                this.zeroFill = item.isZeroPadding


                                // The limit is start + step × (pages − 1), with an empty start or
                                // step read as 1.0. Example: start "5", step "2", 4 pages gives 5
                                // + 2 × 3 = 11; empty start and step with 4 pages gives "4.0".
                                this.limit =
                                    (if (item.start.value.isEmpty()) "1.0" else item.start.value)
                                        .toBigDecimal()
                                        .let { start ->
                                            val selectedRotation = item.step.value
                                                .ifEmpty { "1.0" }
                                                .toBigDecimal()
                                            // BigDecimal compareTo ignores scale, so "0", "0.0"
                                            // and "0.00" all count as a zero step here.
                                            if (selectedRotation.compareTo(BigDecimal(0.0)) == 0) {
                                                // With a zero step the limit is the page count as
                                                // text instead of the arithmetic result.
                                                item.viewModel.pages.value.toString()
                                            } else {
                                                // BigDecimal keeps decimal steps exact, e.g. start
                                                // 0.1 and step 0.1 over 3 pages gives exactly 0.3.
                                                start.add(
                                                    selectedRotation.multiply(
                                                        (item.viewModel.pages.value
                                                                - 1).toBigDecimal()
                                                    )
                                                )
                                                    .toString()
                                            }
                                        }
                            }
                            // The counter section is always added, between the optional prefix and
                            // suffix.
                            optionList.add(numbering)

                            // An empty suffix adds no section, like the prefix above.
                            if((item.suffix.value).count() > 0) {
                                val suffixOption = NumberingOption().apply {
                                    this.type = NumberingType.string
                                    this.text = item.suffix.value
                                }
                                optionList.add(suffixOption)
                            }

                            // The rectangle values from computeLabelRect are passed as the adapter
                            // returns them.
                            val dataObject = NumberingObject(
                                sections = optionList,
                                editRect.left,
                                editRect.top,
                                editRect.width,
                                editRect.height
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Block flags are set after construction, as for the other parts.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            dataObject.textOption.fontInfo.fontName = item.fontName.value
                            // NumberingObject has its own TextOption, filled in place with the
                            // part's font settings.
                            dataObject.textOption.fontInfo.bold = item.isBold.value
                            dataObject.textOption.fontInfo.italic = item.isItalic.value
                            dataObject.textOption.fontInfo.underline = item.isUnderline.value
                            dataObject.textOption.fontInfo.invert = item.isInvert.value
                            dataObject.textOption.vertical = item.isVertical.value
                            dataObject.textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            dataObject.textOption.charSpacing =
                                item.charSpacing.value.toFloat()
                            dataObject.textOption.lineSpacing =
                                item.lineSpacing.value.toFloat()
                            dataObject.textOption.textAlign =
                                item.textAlign.value
                            // Appended in list order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }

                        is TableLabelParts -> {

                            // The table becomes one TableObject parent plus one TextObject per
                            // cell, built from the row and column boundary offsets.
                            val item = item

                            // The TextObject variable is reused for each cell in the loop below.
                            var tableObject: TableObject
                            var textObject: TextObject

                            // Table Boundarys
                            val osX = item.x.value.toDouble()
                            // Table position and size are read once; the cell loop uses width and
                            // height for the last column and row.
                            val osY = item.y.value.toDouble()
                            val width = item.width.value.toDouble()
                            val height = item.height.value.toDouble()

                            // Cell Boundarys
                            val cellOriginArray = ArrayList<Offset>()
                            // Both lists are filled row by row, so index row × numCols + col finds
                            // a cell in them and in the flattened cell list.
                            val cellSizeArray = ArrayList<Size>()
                            var offset0 = 0.0f
                            var offset1 = 0.0f
                            var sizeW = 0.0f
                            var sizeH = 0.0f

                            // Offsets are cumulative inner borders measured from the table's
                            // top-left, so a table with n columns normally has n − 1 column
                            // offsets.
                            for (row in 0 until item.numRows.value) {
                                for (col in 0 until item.numCols.value) {
                                    // A cell starts at the previous border, or at 0 for the first
                                    // column or row.
                                    offset0 = if (col > 0) item.colOffsets.value.get(col - 1) else 0f
                                    offset1 = if (row > 0) item.rowOffsets.value[row - 1] else 0f
                                    // The default size runs to the table's far edge, which is the
                                    // size used for the last column or row.
                                    sizeW = width.toFloat() - offset0 // Default size
                                    sizeH = height.toFloat() - offset1
                                    // Where a next border exists, the size is that border minus
                                    // the start. Example: width 100, offsets [30, 70]: columns get
                                    // 30, 40 and, via the default, 30.
                                    if (col < item.colOffsets.value.size) {
                                        sizeW = item.colOffsets.value[col] - offset0
                                    }
                                    if (row < item.rowOffsets.value.size) {
                                        sizeH = item.rowOffsets.value[row] - offset1
                                    }

                                    // The x and y origins are packed into one value for the Offset
                                    // constructor.
                                    cellOriginArray.add(packOffset(offset0, offset1))
                                    cellSizeArray.add(Size(sizeW, sizeH))
                                }
                            }

                            //
                            // Create TableObject (親)
                            //
                            tableObject = TableObject(
                                rowCount = item.numRows.value,
                                columnCount = item.numCols.value,
                                columnOffsets = item.colOffsets.value.toTypedArray(),
                                rowOffsets = item.rowOffsets.value.toTypedArray(),
                                x = osX,
                                y = osY,
                                width = width,
                                height = height
                            ).apply {
                                // Table borders are always solid lines with the part's line width.
                                borderStyle = LineOption(LineMode.solid, item.lineWidth.value.toDouble())
                            }

                            // テキストオプション
                            var textOption = TextOption()
                            // The table-level font settings go to the parent object; each cell
                            // also gets its own settings below.
                            textOption.fontInfo.fontName = item.fontName.value
                            textOption.fontInfo.bold = item.isBold.value
                            textOption.fontInfo.italic = item.isItalic.value
                            textOption.fontInfo.underline = item.isUnderline.value
                            textOption.fontInfo.invert = item.isInvert.value
                            textOption.vertical = item.isVertical.value
                            textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            textOption.charSpacing = item.charSpacing.value.toFloat()
                            textOption.lineSpacing = item.lineSpacing.value.toFloat()
                            textOption.textAlign = item.textAlign.value
                            // The local textOption is reassigned for each cell below, so this
                            // parent option is a separate instance the cells do not change.
                            tableObject.textOption = textOption

                            // オブジェクトブロック情報
                            tableObject.blockInfo.rotation = item.rotation.value
                            // Block flags apply to the whole table object.
                            tableObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            tableObject.blockInfo.flipped = item.isMirrorVertical.value
                            tableObject.blockInfo.locked = item.isLocked.value

                            // テキスト情報
                            // セル分、繋げる
                            var allCellPartsList =
                                item.cellLabelPartsArray.value.flatten()

                            // Create TextObject (子)
                            var textObjectList = arrayListOf<TextObject>()
                            // Same row-major order as the geometry loop, so index lines up cells,
                            // origins and sizes.
                            for (row in 0 until item.numRows.value) {
                                for (col in 0 until item.numCols.value) {
                                    // Example: in a 2 × 3 table, row 1, column 2 gives 1 × 3 + 2 =
                                    // 5.
                                    var index = row * item.numCols.value + col
                                    // The flattened cell list must hold at least numRows × numCols
                                    // cells, or indexing fails.
                                    var cellText = allCellPartsList[index].cellText.value

                                    // A new TextOption for each cell keeps cells from sharing one
                                    // mutable option with each other or with the table.
                                    textOption = TextOption()
                                    textOption.fontInfo.fontName = allCellPartsList[index].fontName.value
                                    textOption.fontInfo.bold =  allCellPartsList[index].isBold.value
                                    textOption.fontInfo.italic =  allCellPartsList[index].isItalic.value
                                    textOption.fontInfo.underline =  allCellPartsList[index].isUnderline.value
                                    textOption.fontInfo.invert =  allCellPartsList[index].isInvert.value
                                    textOption.vertical =  allCellPartsList[index].isVertical.value
                                    textOption.fontInfo.fontSize =  allCellPartsList[index].cellFontSize.value.toFloat()
                                    textOption.charSpacing =  allCellPartsList[index].charSpacing.value.toFloat()
                                    textOption.lineSpacing =  allCellPartsList[index].lineSpacing.value.toFloat()
                                    textOption.textAlign =  allCellPartsList[index].textAlign.value

                                    // TextObject
                                    textObject = TextObject(
                                        text = cellText,
                                        dx = cellOriginArray[index].x.toDouble(),
                                        dy = cellOriginArray[index].y.toDouble(),
                                        width = cellSizeArray[index].width.toDouble(),
                                        height = cellSizeArray[index].height.toDouble()
                                    ).apply {
                                        // Inside apply, the local textOption wins over the
                                        // receiver's property name, so the cell's own option is
                                        // assigned.
                                        this.textOption = textOption
                                    }
                                    // Cells collect in row-major order before they are attached to
                                    // the table in one call.
                                    textObjectList.add(textObject)
                                }
                            }
                            // セルオブジェクト追記
                            tableObject.setTextObjects(textObjectList.toTypedArray())

                            // Only the table is appended; its cells travel inside it, not as
                            // separate objects.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(tableObject)

                        }

                        is TextLabelParts -> {
                            // Plain text keeps the part's saved geometry and its literal text.
                            val item = item

                            // Unlike import text, no measuring is done; the stored width and
                            // height are used as they are.
                            val dataObject = TextObject(
                                text = item.text.value,
                                dx = item.x.value.toDouble(),
                                dy = item.y.value.toDouble(),
                                width = item.width.value.toDouble(),
                                height = item.height.value.toDouble()
                            )
                            // オブジェクトブロック情報
                            dataObject.blockInfo.rotation = item.rotation.value
                            // Mirroring, rotation and lock are copied as for the other parts.
                            dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                            dataObject.blockInfo.flipped = item.isMirrorVertical.value
                            dataObject.blockInfo.locked = item.isLocked.value

                            // テキストオプション
                            dataObject.textOption.fontInfo.fontName = item.fontName.value
                            // TextObject's own TextOption is filled in place.
                            dataObject.textOption.fontInfo.bold = item.isBold.value
                            dataObject.textOption.fontInfo.italic = item.isItalic.value
                            dataObject.textOption.fontInfo.underline = item.isUnderline.value
                            dataObject.textOption.fontInfo.invert = item.isInvert.value
                            dataObject.textOption.vertical = item.isVertical.value
                            dataObject.textOption.fontInfo.fontSize = item.fontSize.value.toFloat()
                            dataObject.textOption.charSpacing =
                                item.charSpacing.value.toFloat()
                            dataObject.textOption.lineSpacing =
                                item.lineSpacing.value.toFloat()
                            dataObject.textOption.textAlign = item.textAlign.value

                            // Appended in list order.
                            ApplicationData.tapeLabel.labelEntity.objectAppend(
                                dataObject
                            )
                        }


                        is ShapeLabelParts -> {
                            // Shapes are not built here; the adapter's addShapeObject is given the
                            // whole part.
                            this.labelEditUseCase.addShapeObject(item)
                        }

        // バーコード
                        is BarcodeLabelParts ->{
                            // Geometry, content and type are read once and shared by the 1D and 2D
                            // branches.
                            val item = item

                            val osX = item.x.value.toDouble()
                            val osY = item.y.value.toDouble()
                            val width = item.width.value.toDouble()
                            val height = item.height.value.toDouble()

                            // The encoded content is a fixed value from the part, unlike import
                            // barcodes, which name a data column.
                            val contents = item.barcodeValue.value
                            val type = item.type.value
                            // Only 1D and 2D barcode parts append anything; any other
                            // BarcodeLabelParts subtype falls to the empty else.
                            when (item)
                            {

                        is Barcode1dLabelParts ->
                                {
                                // バーコード
                                    val dataObject = BarcodeObject(type, contents, osX, osY, width, height)


                                    // オブジェクトブロック情報
                                    dataObject.blockInfo.rotation = item.rotation.value
                                    dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                                    dataObject.blockInfo.flipped = item.isMirrorVertical.value
                                    dataObject.blockInfo.locked = item.isLocked.value


                                    // Same option rules as the import 1D branch: content text,
                                    // check digit, and NW7 start and stop codes only for NW7.
                                    val barcodeInfo = Barcode1dInfo()
                                    barcodeInfo.hasText = item.isShowContent.value
                                    barcodeInfo.checkDigit = item.isCheckDigit.value
                                    // Other 1D types keep the Barcode1dInfo defaults for start and
                                    // stop codes.
                                    if (type == BarcodeType.nw7) {
                                        barcodeInfo.nw7StartCode = item.startCode.value
                                        barcodeInfo.nw7StopCode = item.stopCode.value
                                    }
                                    // The type is already set through the constructor here, so
                                    // only the 1D options are attached.
                                    dataObject.barcode1dInfo = barcodeInfo


                                    // Appended in list order.
                                    ApplicationData.tapeLabel.labelEntity.objectAppend(
                                        dataObject
                                    )
                                }
                        is Barcode2dLabelParts ->
                            {
                                // バーコード
                                val dataObject = BarcodeObject(type, contents, osX, osY, width, height)


                                // オブジェクトブロック情報
                                dataObject.blockInfo.rotation = item.rotation.value
                                dataObject.blockInfo.flopped = item.isMirrorHorizontal.value
                                dataObject.blockInfo.flipped = item.isMirrorVertical.value
                                dataObject.blockInfo.locked = item.isLocked.value

                                // Same per-type 2D rules as the import branch.
                                val barcodeInfo= Barcode2dInfo()
                                // QR code forces model 2 and UTF-8, Data Matrix takes its shape
                                // and macro from the part, and other types keep defaults.
                                when(type)
                                {
                                    BarcodeType.qrcode-> {
                                        barcodeInfo.qrModel = QRCodeModel.model2
                                        barcodeInfo.qrEcc =item.errorCorrectionLevel.value
                                        barcodeInfo.qrCharset = QRCodeCharset.utf8
                                    }
                                    BarcodeType.datamatrix->{
                                        barcodeInfo.dmShape=item.dataMatrixModel.value
                                        barcodeInfo.dmMacro=item.datamatrixMacro.value
                                    }
                                    else->{}
                                }
                                // Attached for every 2D type, even when the switch set nothing.
                                dataObject.barcode2dInfo = barcodeInfo





                                // Appended in list order.
                                ApplicationData.tapeLabel.labelEntity.objectAppend(
                                    dataObject
                                )
                            }

                          else->{

                                      }
                         }

                        }

        // PDF
                        is PDFLabelParts -> {
                            val item = item
                            // PDF parts are given in whole to the adapter's addPdfObject.
                            this.labelEditUseCase.addPdfObject(item)
                        }

                        is ImageLabelParts -> {
                            val item = item
                            // A part with an image is always passed on; one without an image is
                            // passed on only when isEnableNull is true, otherwise it is skipped.
                            if (null != item.image.value) {
                                this.labelEditUseCase.addImageObject((item))
                            } else if (isEnableNull) {
                                // With isEnableNull set, image parts with no picture are still
                                // passed to addImageObject.
                                this.labelEditUseCase.addImageObject(item)
                            }
                        }

                        is FrameLabelParts -> {

                            val item = item
                            // Frames go in whole to the adapter's addFrameObject.
                            this.labelEditUseCase.addFrameObject(item)
                        }

                        else -> {

                        }
                    }
                }
       // Runs after all parts are appended, so the tape label's page count is taken from the
       // rebuilt entity.
       ApplicationData.tapeLabel.pages=
       ApplicationData.tapeLabel.labelEntity.pages
    }

}
