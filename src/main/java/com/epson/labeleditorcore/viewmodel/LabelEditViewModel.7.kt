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

}
