/*
 * Defines the version 1 layout document as a tree of plain mutable classes and converts it to and
 * from JSON with Moshi. A DocumentV1 holds tape settings, a list of Drawable objects and a list of
 * strings, and each Drawable pairs an object type with a BlockProperty and one filled parts field.
 * Most nested classes offer an empty constructor with defaults and a second one that copies fields
 * from a matching entity type such as TapeData, BlockInfo, TextOption or FontInfo. write turns the
 * whole tree into JSON and saves it to a file. fromJson rebuilds the tree, and both use a Moshi
 * instance with EnumAdapterFactory added.
 */
package com.epson.labeleditorcore.entity.json

import adapter.EnumAdapterFactory
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.Barcode1dInfo
import com.epson.labeleditorcore.entity.Barcode2dInfo
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.BlockInfo
import com.epson.labeleditorcore.entity.BorderDrawMode
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.entity.DatamatrixSymbolSize
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.entity.FigureShape
import com.epson.labeleditorcore.entity.FillMode
import com.epson.labeleditorcore.entity.FillOption
import com.epson.labeleditorcore.entity.FontInfo
import com.epson.labeleditorcore.entity.LineMode
import com.epson.labeleditorcore.entity.LineOption
import com.epson.labeleditorcore.entity.NumberingType
import com.epson.labeleditorcore.entity.ObjectType
import com.epson.labeleditorcore.entity.Position
import com.epson.labeleditorcore.entity.QRCodeCharset
import com.epson.labeleditorcore.entity.QRCodeEccLevel
import com.epson.labeleditorcore.entity.QRCodeModel
import com.epson.labeleditorcore.entity.QRCodeSymbolSize
import com.epson.labeleditorcore.entity.TapeData
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.entity.TextOption
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Json
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds a whole layout document. Every field is a mutable var, so the tree can be filled field by
 * field before write, and the nullable fields stay null until they are set.
 */
class DocumentV1 : DocumentBase() {

    /**
     * Starts null, so callers must allow for null when the list was never set or the loaded JSON
     * did not supply it.
     */
    @Json(name = "data_list")
    var dataList: List<String>? = null
    /**
     * Marker text carried with every document. fromJson does not compare it, so after loading it
     * holds whatever the JSON held, or this default if the JSON had none.
     */
    var signature = "Acme Layout Studio mobile layout data"
    /**
     * Like signature, this version string is only stored and passed through; nothing here checks
     * it.
     */
    var version = "1.0.0"
    @Json(name = "tape_config")
    var tapeConfig: TapeConfig? = null
    @Json(name = "object_list")
    var objectList: List<Drawable>? = null
    @Json(name = "lead_head")
    var leadHead: Boolean? = null

    /**
     * Tape settings with usable defaults: kind tape, width 12.0, length 40.0, automatic length on
     * and margin 1.0.
     */
    class TapeConfig {

        var kind = TapeKind.tape
        var width = 12.0
        var length = 40.0
        @Json(name = "auto_length")
        var autoLength = true
        var margin = 1.0

        constructor()

        /**
         * Copies each of the five settings from a TapeData one by one, so later reassignment of
         * that TapeData's fields does not show here.
         */
        constructor(tapeConfig: TapeData) {
            kind = tapeConfig.kind
            width = tapeConfig.width
            length = tapeConfig.length
            autoLength = tapeConfig.autoLength
            margin = tapeConfig.margin
        }

    }  // class TapeConfig

    /**
     * One object on the layout. objectType names which parts field carries its content, and
     * blockInfo holds its placement. The primary constructor leaves all ten parts fields null.
     */
    class Drawable(@Json(name = "object_type") var objectType: ObjectType, @Json(name = "block_info") var blockInfo: BlockProperty) {

        class BlockProperty {
            /**
             * lateinit: the empty constructor leaves it unset, and reading it before assignment
             * throws UninitializedPropertyAccessException.
             */
            lateinit var points: Array<Position>
            var rotation: Float? = null
            var flipped: Boolean? = null
            var flopped: Boolean? = null
            var locked: Boolean? = null

            constructor()

            /**
             * Takes over the same points array that BlockInfo holds rather than a copy, so edits
             * to its elements show in both. The other four fields are copied by value.
             */
            constructor(blockInfo: BlockInfo) {
                points = blockInfo.points
                rotation = blockInfo.rotation
                flipped = blockInfo.flipped
                flopped = blockInfo.flopped
                locked = blockInfo.locked
            }

            /**
             * Stores the block origin as points[0] and the block size as points[1].
             */
            constructor(xMM: Double, yMM: Double, widthMM: Double, heightMM: Double) {
                // Arrays have a fixed size, so each += builds a new array. Starting from empty,
                // the result holds exactly two entries.
                points = arrayOf()
                points += Position(xMM, yMM)
                points += Position(widthMM, heightMM)
            }
        }

        var text: TextParts? = null
        var date: DateParts? = null
        var figure: FigureParts? = null
        var barcode: BarcodeParts? = null
        var image: ImageParts? = null
        var border: BorderParts? = null
        var import: ImportParts? = null
        var numbering: NumberingParts? = null
        var table: TableParts? = null
        var pdf: PdfParts? = null

        /**
         * Each secondary constructor sets objectType to match the single parts field it fills,
         * which keeps the two in step. For example, passing a TableParts gives tableType with only
         * table set and the other nine parts fields null.
         */
        constructor(text: TextParts, blockInfo: BlockProperty) : this(ObjectType.textType, blockInfo) {
            this.text = text
        }
        constructor(date: DateParts, blockInfo: BlockProperty) : this(ObjectType.dateType, blockInfo) {
            this.date = date
        }
        constructor(figure: FigureParts, blockInfo: BlockProperty) : this(ObjectType.figureType, blockInfo) {
            this.figure = figure
        }
        constructor(barcode: BarcodeParts, blockInfo: BlockProperty) : this(ObjectType.barcodeType, blockInfo) {
            this.barcode = barcode
        }
        constructor(image: ImageParts, blockInfo: BlockProperty) : this(ObjectType.imageType, blockInfo) {
            this.image = image
        }
        constructor(border: BorderParts, blockInfo: BlockProperty) : this(ObjectType.borderType, blockInfo) {
            this.border = border
        }
        constructor(importParts: ImportParts, blockInfo: BlockProperty) : this(ObjectType.importType, blockInfo) {
            this.import = importParts
        }
        constructor(numbering: NumberingParts, blockInfo: BlockProperty) : this(ObjectType.numberingType, blockInfo) {
            this.numbering = numbering
        }
        constructor(table: TableParts, blockInfo: BlockProperty) : this(ObjectType.tableType, blockInfo) {
            this.table = table
        }
        constructor(pdfParts: PdfParts, blockInfo: BlockProperty) : this(ObjectType.pdfType, blockInfo) {
            this.pdf = pdfParts
        }

        class TextParts {
            /**
             * lateinit and set only by the two-argument constructor, so an instance made with the
             * empty constructor must have text assigned before it is read.
             */
            lateinit var text: String
            @Json(name = "text_option")
            var textOption: TextProperty? = null

            constructor()

            /**
             * Initializes a new instance of the TextParts class.
             * @param text The text string
             * @param textOption Text property
             */
            constructor(text: String, textOption: TextProperty) {
                this.text = text
                this.textOption = textOption
            }

            /**
             * Text formatting reused by the text, date, import, numbering and table parts. The
             * defaults are horizontal, centered, with zero character and line spacing.
             */
            class TextProperty {

                /**
                 * Has no initializer, so every constructor must assign it. Both constructors build
                 * a new FontStyle.
                 */
                @Json(name = "font_style")
                var fontStyle: FontStyle?
                var vertical: Boolean? = false
                @Json(name = "text_align")
                var textAlign: TextAlign? = TextAlign.center
                @Json(name = "char_spacing")
                var charSpacing: Float? = 0.0f
                @Json(name = "line_spacing")
                var lineSpacing: Float? = 0.0f

                constructor() {
                    fontStyle = FontStyle()
                }

                /**
                 * Replaces every default with the TextOption values and builds the font style from
                 * its fontInfo.
                 */
                constructor(textOption: TextOption) {
                    fontStyle = FontStyle(textOption.fontInfo)
                    vertical = textOption.vertical
                    textAlign = textOption.textAlign
                    charSpacing = textOption.charSpacing
                    lineSpacing = textOption.lineSpacing
                }

                /**
                 * Font settings. The four flags are nullable, but the empty constructor sets all
                 * of them to false instead of leaving them null.
                 */
                class FontStyle {
                    @Json(name = "font_name")
                    var fontName: String = "Default"
                    @Json(name = "font_size")
                    var fontSize: Float = 20.0f
                    var bold: Boolean? = null
                    var italic: Boolean? = null
                    var underline: Boolean? = null
                    var invert: Boolean? = null

                    constructor() {
                        val defaultFlagValue = false
                        bold = defaultFlagValue
                        italic = defaultFlagValue
                        underline = defaultFlagValue
                        invert = defaultFlagValue
                    }

                    constructor(fontInfo: FontInfo) {
                        fontName = fontInfo.fontName
                        fontSize = fontInfo.fontSize
                        bold = fontInfo.bold
                        italic = fontInfo.italic
                        underline = fontInfo.underline
                        invert = fontInfo.invert
                    }
                }

            }  // class TextProperty

        }  // class TextParts

        /**
         * date, time and format are kept as the strings given. All three are lateinit and stay
         * unset after the empty constructor.
         */
        class DateParts {
            lateinit var date: String
            lateinit var time: String
            lateinit var format: String
            @Json(name = "text_option")
            var textOption: TextParts.TextProperty? = null

            constructor()

            constructor(date: String, time: String, format: String, textOption: TextParts.TextProperty) {
                this.date = date
                this.time = time
                this.format = format
                this.textOption = textOption
            }
        }

        /**
         * Defaults to a line shape with no line or fill style, until the three-argument
         * constructor or loaded data supplies them.
         */
        class FigureParts {
            var shape = FigureShape.line
            @Json(name = "line_style")
            var lineStyle: LineStyle? = null
            @Json(name = "fill_style")
            var fillStyle: FillStyle? = null

            constructor()

            constructor(shape: FigureShape, lineStyle: LineStyle, fillStyle: FillStyle) {
                this.shape = shape
                this.lineStyle = lineStyle
                this.fillStyle = fillStyle
            }

            class LineStyle {
                var mode: LineMode
                /**
                 * The field default of 0.0 is replaced by 1.0 in the empty constructor, so a new
                 * LineStyle starts at width 1.0 with the mode from Constants.DefaultStyles.
                 */
                var width = 0.0

                constructor() {
                    mode = Constants.DefaultStyles.defaultLineMode
                    width = 1.0
                }

                constructor(lineOption: LineOption) {
                    mode = lineOption.mode
                    width = lineOption.width
                }
            }

            /**
             * Starts as FillMode.none unless a FillOption is copied in.
             */
            class FillStyle {
                var mode = FillMode.none

                constructor()

                constructor(fillOption: FillOption) {
                    mode = fillOption.mode
                }
            }
        }

        /**
         * Barcode content, with code128 as the default type. The constructor accepts null for
         * either option block, so a barcode may carry only the 1D options, only the 2D options, or
         * neither.
         */
        class BarcodeParts {
            @Json(name = "barcode_type")
            var barcodeType = BarcodeType.code128
            lateinit var text: String
            @Json(name = "bar1_option")
            var bar1Option: Barcode1dOption? = null
            @Json(name = "bar2_option")
            var bar2Option: Barcode2dOption? = null

            constructor()

            constructor(barcodeType: BarcodeType, text: String, bar1Option: Barcode1dOption?, bar2Option: Barcode2dOption?) {
                this.barcodeType = barcodeType
                this.text = text
                this.bar1Option = bar1Option
                this.bar2Option = bar2Option
            }

            /**
             * All four settings stay null after the empty constructor. The Barcode1dInfo
             * constructor copies them one to one.
             */
            class Barcode1dOption {
                @Json(name = "check_digit")
                var checkDigit: Boolean? = null
                @Json(name = "has_text")
                var hasText: Boolean? = null
                @Json(name = "nw7_start_code")
                var nw7StartCode: String? = null
                @Json(name = "nw7_stop_code")
                var nw7StopCode: String? = null

                constructor()

                constructor(barcode1dInfo: Barcode1dInfo) {
                    checkDigit = barcode1dInfo.checkDigit
                    hasText = barcode1dInfo.hasText
                    nw7StartCode = barcode1dInfo.nw7StartCode
                    nw7StopCode = barcode1dInfo.nw7StopCode
                }
            }

            /**
             * Holds both the QR and the DataMatrix settings in one class. The Barcode2dInfo
             * constructor copies all seven no matter which barcodeType the owning parts has.
             */
            class Barcode2dOption {
                @Json(name = "qr_model")
                var qrModel: QRCodeModel? = null
                @Json(name = "qr_ecc")
                var qrEcc: QRCodeEccLevel? = null
                @Json(name = "qr_size")
                var qrSize: QRCodeSymbolSize? = null
                @Json(name = "qr_charset")
                var qrCharset: QRCodeCharset? = null
                @Json(name = "dm_shape")
                var dmShape: DatamatrixShape? = null
                @Json(name = "dm_size")
                var dmSize: DatamatrixSymbolSize? = null
                @Json(name = "dm_macro")
                var dmMacro: DatamatrixMacro? = null

                constructor()

                constructor(barcode2dInfo: Barcode2dInfo) {
                    qrModel = barcode2dInfo.qrModel
                    qrEcc = barcode2dInfo.qrEcc
                    qrSize = barcode2dInfo.qrSize
                    qrCharset = barcode2dInfo.qrCharset
                    dmShape = barcode2dInfo.dmShape
                    dmSize = barcode2dInfo.dmSize
                    dmMacro = barcode2dInfo.dmMacro
                }
            }

        }  // class BarcodeParts

        /**
         * source starts as an empty string and the other three fields as null. The four-argument
         * constructor sets all of them.
         */
        class ImageParts {
            var source = ""
            var dither: DitherMethod? = null
            var threshold: Int? = null
            @Json(name = "is_symbol")
            var isSymbol: Boolean? = null

            constructor()

            constructor(source: String, dither: DitherMethod, threshold: Int, isSymbol: Boolean) {
                this.source = source
                this.dither = dither
                this.threshold = threshold
                this.isSymbol = isSymbol
            }
        }

        /**
         * Three sources, for left, center and right, each empty by default, drawn with expandMode
         * unless another BorderDrawMode is given.
         */
        class BorderParts {
            @Json(name = "source_left")
            var sourceLeft = ""
            @Json(name = "source_center")
            var sourceCenter = ""
            @Json(name = "source_right")
            var sourceRight = ""
            var mode = BorderDrawMode.expandMode

            constructor()

            constructor(sourceLeft: String, sourceCenter: String, sourceRight: String, mode: BorderDrawMode) {
                this.sourceLeft = sourceLeft
                this.sourceCenter = sourceCenter
                this.sourceRight = sourceRight
                this.mode = mode
            }
        }

        /**
         * Pairs a DataAttr and a column number, 0 by default, with optional text or barcode
         * options. barcodeType is nullable here, although the full constructor requires a non-null
         * value.
         */
        class ImportParts {
            @Json(name = "data_attr")
            var dataAttr = DataAttr.barcode1
            @Json(name = "barcode_type")
            var barcodeType: BarcodeType? = null
            var column = 0
            @Json(name = "text_option")
            var textOption: TextParts.TextProperty? = null
            @Json(name = "bar1_option")
            var bar1Option: BarcodeParts.Barcode1dOption? = null
            @Json(name = "bar2_option")
            var bar2Option: BarcodeParts.Barcode2dOption? = null

            constructor()

            constructor(dataAttr: DataAttr, barcodeType: BarcodeType, column: Int, textOption: TextParts.TextProperty?, barcode1dOption: BarcodeParts.Barcode1dOption?, barcode2dOption: BarcodeParts.Barcode2dOption?) {
                this.dataAttr = dataAttr
                this.barcodeType = barcodeType
                this.column = column
                this.textOption = textOption
                this.bar1Option = barcode1dOption
                this.bar2Option = barcode2dOption
            }
        }

        /**
         * numberingOptions is lateinit and unset after the empty constructor. The full constructor
         * stores the caller's list itself, not a copy.
         */
        class NumberingParts {
            @Json(name = "numbering_options")
            lateinit var numberingOptions: List<NumberingProperty>
            @Json(name = "text_option")
            var textOption: TextParts.TextProperty? = null

            constructor()

            constructor(numberingOptions: List<NumberingProperty>, textOption: TextParts.TextProperty) {
                this.numberingOptions = numberingOptions
                this.textOption = textOption
            }

            /**
             * Either a fixed string piece or a numeric piece, chosen by type. The empty
             * constructor gives numeric with every value null.
             */
            class NumberingProperty {
                var type = NumberingType.numeric
                var text: String? = null
                var start: String? = null
                var step: String? = null
                var limit: String? = null
                var digits: Int? = null
                @Json(name = "zero_fill")
                var zeroFill: Boolean? = null

                constructor()

                /**
                 * String piece: only text is set, and all the numeric fields stay null.
                 */
                constructor(text: String) {
                    type = NumberingType.string
                    this.text = text
                }

                /**
                 * Numeric piece: start, step and limit are kept as strings. For example, "1", "1"
                 * and "99" with digits 3 and zeroFill true are stored exactly as passed, and text
                 * stays null.
                 */
                constructor(start: String, step: String, limit: String, digits: Int, zeroFill: Boolean) {
                    type = NumberingType.numeric
                    this.start = start
                    this.step = step
                    this.limit = limit
                    this.digits = digits
                    this.zeroFill = zeroFill
                }
            }
        }

        /**
         * A grid of numRows by numCols cells with a border line style, per-column and per-row
         * offsets, and text for each cell. Both counts start at 0.
         */
        class TableParts {
            @Json(name = "num_rows")
            var numRows = 0
            @Json(name = "num_cols")
            var numCols = 0
            @Json(name = "border_style")
            var borderStyle: FigureParts.LineStyle? = null
            @Json(name = "col_offsets")
            var colOffsets: Array<Float>? = null
            @Json(name = "row_offsets")
            var rowOffsets: Array<Float>? = null
            @Json(name = "text_option")
            var textOption: TextParts.TextProperty? = null
            @Json(name = "text_objects")
            var textObjects: Array<TextParts>? = null

            constructor()

            constructor(
                numRows: Int,
                numCols: Int,
                borderStyle: FigureParts.LineStyle,
                colOffsets: Array<Float>,
                rowOffsets: Array<Float>,
                textOption: TextParts.TextProperty,
                textObjects: Array<TextParts>)
            {
                // Stores the arrays by reference. Their lengths are not compared with numRows or
                // numCols here.
                this.numRows = numRows
                this.numCols = numCols
                this.borderStyle = borderStyle
                this.colOffsets = colOffsets
                this.rowOffsets = rowOffsets
                this.textOption = textOption
                this.textObjects = textObjects
            }
        }

        /**
         * source is a list of strings, empty by default. dither and threshold stay null until the
         * constructor sets them.
         */
        class PdfParts {
            var source: List<String> = listOf()
            var dither: DitherMethod? = null
            var threshold: Int? = null

            constructor()

            constructor(source: List<String>, dither: DitherMethod, threshold: Int) {
                this.source = source
                this.dither = dither
                this.threshold = threshold
            }
        }

    }  // class Drawable

    /**
     * Serializes this document and everything under it to JSON, then writes that text to filePath.
     * Opening a FileOutputStream this way replaces any file already there.
     */
    @Throws(IOException::class)
    override fun write(filePath: String) {
        // A new Moshi is built on every call with EnumAdapterFactory added. This matches the setup
        // in fromJson, so written files are read back with the same adapters.
        val builder = Moshi.Builder()
        builder.add(EnumAdapterFactory())
        val moshi = builder.build()
        // With Moshi's default settings, null properties are left out of the JSON. Fields that are
        // still null are therefore absent from the file rather than written as null.
        val json = moshi.adapter(DocumentV1::class.java).toJson(this)
        try {
            // bufferedWriter encodes as UTF-8, and use closes the writer, and the stream under it,
            // even when write throws.
            FileOutputStream(filePath).bufferedWriter().use { it.write(json) }
        } catch (e: IOException) {
            // The stack trace is printed and the same IOException is rethrown, so callers still
            // see the failure.
            e.printStackTrace()
            throw e
        }
    }

    companion object {

        /**
         * Parses a JSON string into a DocumentV1 with the same Moshi setup as write. Moshi returns
         * null when the JSON is the literal null, and that case is turned into a
         * DataStoreException with LoadError. Errors raised by the parser itself are not wrapped
         * and propagate as they are.
         */
        @Throws(DataStoreException::class)
        fun fromJson(json: String): DocumentV1 {
            val builder = Moshi.Builder()
            builder.add(EnumAdapterFactory())
            val moshi = builder.build()
            return moshi.adapter(DocumentV1::class.java).fromJson(json) ?: throw DataStoreException(DataStoreError.LoadError)
        }
    }  // companion object
}  // class DocumentV1
