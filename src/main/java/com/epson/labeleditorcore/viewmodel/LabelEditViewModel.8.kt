/*
 * Holds the editing state of one tape label as observable values: the placed parts, focus, import
 * settings, paging and label length. New parts are built by the factory and go through the private
 * addLabelParts, which keeps the frame ordering, records focus order and then runs the after-add
 * steps, including auto-length stretching. Length changes are written back into the shared
 * ApplicationData tape label and mirrored into the displayed values. Page switches, import removal
 * and PDF or numbering insertion all reshape labelPartsArray and may re-run stretchLabelLength.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import app.frame.LabelPartsAdapter
import format.LengthFormatter
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.BarcodeUtil
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import java.time.LocalDateTime
import kotlin.math.ceil
import kotlin.math.min

class LabelEditViewModel : ViewModelBase() {

    private var trimmedImage: Bitmap? = null

    internal val labelEditUseCase = LabelPartsAdapter()

    private val labelPartsFactory = LabelPartsFactory(labelEditUseCase)

    /**
     * Starts as the display string for the tape length stored in ApplicationData;
     * stretchLabelLength refreshes it afterwards.
     */
    private val labelLength = Published(LengthFormatter.toDisplayLength(ApplicationData.tapeLabel.labelEntity.tapeLength, context))

    private val labelTopMargin = Published(0.0f)

    private val labelBottomMargin = Published(0.0f)

    private val isActiveTextField = Published(false)

    private val isActiveFontSelectMenu = Published(false)

    private val isShowGuideLine = Published(false)

    private val isLockedParts = Published(false)

    /**
     * Parts in layout order; FrameLabelParts are always inserted at index 0, ahead of every other
     * part.
     */
    private val labelPartsArray = Published<List<LabelParts>>(emptyList())

    private val importData = Published(ImportData())

    private val isImportUseTitle = Published(false)

    private val importStartRow = Published(0)

    /**
     * Row settings for import; resetAddSettingData restores 99 rows and a start row of 0 or 1.
     */
    private val importRows = Published(99)

    private val isImportStartRowInput = Published(false)

    private val isImportMaxRowInput = Published(false)

    private val inputImportDefaultValue = Published(0)

    private var isShrinkLabelLength = Published(true)

    private val isFocusParts = Published(false)

    private val isMultiFocusMode = Published(false)

    private val canAddScroll = Published(false)

    private val dpi = Published(180.0)

    private val printResolution = Published(180)

    private var pickedImage = OptionalPublished<Bitmap>(null)

    /**
     * Image threshold, reset to 128 together with pickedImage and trimmedImage by
     * resetCreateImageProperty.
     */
    private var threshold = 128

    /**
     * Parts in the order they were added or focused, with the most recent last; addFocus keeps
     * each part in it only once.
     */
    private val focusedOrderLabelPartsArray = Published<List<LabelParts>>(emptyList())

    /**
     * Set by updateNextAddPosition to one unit right of and below the anchor part.
     */
    private var addPartsPosition: PointF? = null

    private val nowPageIndex = Published(0)

    private val pages = Published(1)

    private var pagesText = Published("1")
}
