/*
 * Builds a LabelParts object for a label element, either from a stored Drawable record or from an
 * editor request for a new element of a given LabelPartsType, by handing the work to one
 * sub-factory per element kind. The Drawable path tests nullable fields in a fixed order, so the
 * first populated field decides the kind. The LabelPartsType path also writes the view model's
 * page count for PDF and import elements before delegating. Both paths read shared view model
 * state such as column data and dpi. A companion helper searches for a default font size that fits
 * a given height.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts

import logging.AppLogger

import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.Drawable
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelPartsFactory

import kotlin.math.ceil
import kotlin.math.max

class LabelPartsFactory {

    /**
     * Each sub-factory is created once with this factory and reused for every call; the shape
     * factory serves line, rectangle, ellipse and nullShape records alike.
     */
    private val textLabelPartsFactory = TextLabelPartsFactory()
    private val shapeLabelPartsFactory = ShapeLabelPartsFactory()
    private val barcodeLabelPartsFactory = BarcodeLabelPartsFactory()
    private val imageLabelPartsFactory = ImageLabelPartsFactory()
    private val frameLabelPartsFactory = FrameLabelPartsFactory()
    private val numberingLabelPartsFactory = NumberingLabelPartsFactory()
    private val dateLabelPartsFactory = DateLabelPartsFactory()
    private val pdfLabelPartsFactory = PDFLabelPartsFactory()

    private val importLabelPartsFactory = ImportLabelPartsFactory()

    private val tableLabelPartsFactory = TableLabelPartsFactory()

    /**
     * Branch order is the priority rule: if a Drawable had several fields set, only the first
     * match is built, so text wins over line and line over barcode. A record with none of the
     * checked fields set makes error throw an IllegalStateException.
     */
    fun create(obj: Drawable, viewModel: LabelEditViewModel): LabelParts {
        return when {
            obj.text != null -> textLabelPartsFactory.create(obj.text!!, viewModel)
            obj.line != null -> shapeLabelPartsFactory.create(obj.line!!, viewModel)
            obj.rectangle != null -> shapeLabelPartsFactory.create(obj.rectangle!!, viewModel)
            obj.ellipse != null -> shapeLabelPartsFactory.create(obj.ellipse!!, viewModel)
            obj.nullShape != null -> shapeLabelPartsFactory.create(
                obj.nullShape!!,
                viewModel
            )
            obj.barcode != null -> barcodeLabelPartsFactory.create(obj.barcode!!, viewModel)
            obj.pdf != null -> pdfLabelPartsFactory.create(obj.pdf!!, viewModel)
            obj.image != null -> imageLabelPartsFactory.create(obj.image!!, viewModel)
            obj.border != null -> frameLabelPartsFactory.create(obj.border!!, viewModel)
            obj.date != null -> dateLabelPartsFactory.create(obj.date!!, viewModel)
            // Import objects fall through to the remaining checks when no column data is loaded
            obj.importObj != null && viewModel.columnData.value != null -> {
                val columnData = viewModel.columnData.value!!
                // This when is returned as a value, so the compiler requires it to cover every
                // DataAttr value; each attribute maps to the text, 1D or 2D import builder fed
                // with the loaded column data.
                when (obj.importObj!!.dataAttr) {
                    DataAttr.text -> importLabelPartsFactory.create(columnData, obj.importObj!!, viewModel)
                    DataAttr.barcode1 -> importLabelPartsFactory.create1d(columnData, obj.importObj!!, viewModel)
                    DataAttr.barcode2 -> importLabelPartsFactory.create2D(columnData, obj.importObj!!, viewModel)
                }
            }
            // An import record with no column data loaded reaches these two checks and, unless
            // numbering or table is also set, ends in the error branch.
            obj.numbering != null -> numberingLabelPartsFactory.create(obj.numbering!!, viewModel)
            obj.table != null -> tableLabelPartsFactory.create(obj.table!!, viewModel)
            else -> error("LabelPartsFactory: Object error")
        }
    }

    /**
     * The when has no else branch, so it must stay exhaustive over LabelPartsType. Plain kinds are
     * matched by equality, while kinds that carry data are matched with is so that their
     * properties can be read.
     */
    fun create(labelPartsType: LabelPartsType, viewModel: LabelEditViewModel): LabelParts {
        return when (labelPartsType) {
            LabelPartsType.Text -> {
                AppLogger.i("###   Factory Create Text   ###")
                textLabelPartsFactory.create(viewModel)
            }
            LabelPartsType.Shape -> shapeLabelPartsFactory.create(viewModel)
            is LabelPartsType.Barcode -> barcodeLabelPartsFactory.create(labelPartsType.type, viewModel)
            LabelPartsType.Date -> dateLabelPartsFactory.create(viewModel)
            LabelPartsType.Frame -> frameLabelPartsFactory.create(viewModel)
            is LabelPartsType.Image -> imageLabelPartsFactory.create(labelPartsType.isSymbol, viewModel)
            is LabelPartsType.PDF -> {
                // One page per supplied image, so three images give pages = 3. This is written
                // before the PDF factory runs.
                viewModel.pages.value = labelPartsType.images.size
                pdfLabelPartsFactory.create(labelPartsType.images, labelPartsType.sources, viewModel)
            }
            is LabelPartsType.Import -> {
                val addImportOption = labelPartsType.option
                // Column data must already be loaded for an import request; if it is null, the !!
                // throws a NullPointerException.
                val columnData = viewModel.columnData.value!!
                // The header row is not a data page
                viewModel.pages.value =
                    if (columnData.isHeader) columnData.rows.size - 1 else columnData.rows.size
                when (addImportOption.dataAttr) {
                    DataAttr.text -> importLabelPartsFactory.create(columnData, viewModel)
                    DataAttr.barcode1 ->
                        importLabelPartsFactory.create1d(
                            addImportOption.barcodeType!!, columnData, viewModel
                        )
                    DataAttr.barcode2 ->
                        importLabelPartsFactory.create2D(
                            addImportOption.barcodeType!!, columnData, viewModel
                        )
                }
            }
            LabelPartsType.Numbering -> numberingLabelPartsFactory.create(viewModel)
            LabelPartsType.Table -> tableLabelPartsFactory.create(viewModel)
        }
    }

    /**
     * Any type other than Barcode falls back to code39. For 1D symbologies the view model strips
     * the check digit from the value before building, and 2D values pass through unchanged.
     */
    fun createBarcode(labelPartsType: LabelPartsType, value: String, viewModel: LabelEditViewModel): LabelParts {
        val barcodeLabelPartsType = labelPartsType as? LabelPartsType.Barcode
        val type = barcodeLabelPartsType?.type ?: BarcodeType.code39
        val validValue = if(type.isBarcode1d()) viewModel.removeCheckDigitFromBarcode1dValue(type, value) else value
        return barcodeLabelPartsFactory.create(type, validValue, viewModel)
    }

    companion object {
        /**
         * Finds the largest font size (at most 240, at least 5) whose rendered height fits [heightMM]:
         * halves the size while far too large, then steps down by one.
         */
        fun defaultFontSize(
            viewModel: LabelEditViewModel,
            heightMM: Float,
            fontName: String
        ): Float {
            val typeface =
                FontUtil.getTypeface(fontName, isBold = false, isItalic = false)
            // Measures the frame height of a single "a" at the given size with zero spacing, then
            // converts pixels to millimetres at the view model's dpi. The typeface is resolved
            // once, outside this helper, and reused for every probe.
            fun height(fontSize: Float): Float {
                val frameSize = FontUtil.getFrameSize(
                    viewModel.context,
                    "a",
                    fontSize,
                    charSpacing = 0,
                    lineSpacing = 0,
                    isVertical = false,
                    typeface = typeface,
                    dpi = viewModel.dpi.value.toDouble()
                )
                return UnitUtil.pixelToMM(frameSize.height, viewModel.dpi.value.toDouble()).toFloat()
            }

            var result = 240f
            var h = height(result)
            // Halving phase: it continues only while even half the measured height exceeds the
            // target. If heights scaled linearly with 240 giving 80 mm and a 10 mm target, the
            // size goes 240 to 120 (40 mm) to 60 (20 mm), then stops because 10 < 10 is false.
            while (heightMM < h / 2 && 5 < result) {
                result = max(ceil(result / 2), 5f)
                h = height(result)
            }
            // Step-down phase: it lowers the size by one point until the height fits. From the
            // example above it continues 59, 58 and so on until about 30. ceil keeps every size
            // whole, and both loops stop at the floor of 5.
            while (heightMM < h && 5 < result) {
                result = max(result - 1, 5f)
                h = height(result)
            }
            // If even size 5 is taller than heightMM, 5 is still returned, so the result does not
            // always fit.
            return result
        }
    }

}
