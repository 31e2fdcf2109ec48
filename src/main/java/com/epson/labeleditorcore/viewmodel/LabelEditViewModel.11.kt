/*
 * Holds the label editor's state as Published values (label size, parts list, zoom, page index,
 * date picker) and reacts to user gestures on it. Batch rotation snaps every focused part and the
 * shared multi-rotation angle to a quarter-turn base, then calls stretchLabelLength. Zoom is
 * derived from the screen width and the label's length and width. Margin taps close an open text
 * field or date picker before ending edits on the parts. Images are downscaled either to a fixed
 * pixel bound or to a size measured in millimetres and converted at the print resolution.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.bitmap.scaleToFitLongSide
import app.printer.error.PrintError
import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import java.time.LocalDateTime
import java.util.UUID

class LabelEditViewModel : ViewModelBase() {
    /** 編集可能な領域のサイズ */
    private lateinit var editableLocalRect: Published<Rect>
    /**
     * Shared batch-rotation angle, snapped to the same quarter-turn bases as the parts in
     * rotateFocusParts.
     */
    private val multiRotation = Published(0.0f)

    /**
     * Initial size comes from the "13" entry; the non-null assertion throws during construction if
     * that key is missing.
     */
    private val labelLength = Published(labelSize["13"]!!.lengthMm)
    private val labelWidth = Published(labelSize["13"]!!.widthMm)

    private val isActiveTextField = Published(false)
    private val labelPartsArray = Published(emptyList<LabelParts>())
    private val zoomScale = Published(1f)
    private val isScaleFit = Published(true)

    private val dpi = Published(360.0)

    private val printResolution = Published(360)

    private val isActiveDatePicker = Published(false)
    var inputDateTime: LocalDateTime = LocalDateTime.now()
    private lateinit var datePickerDialog: Published<AlertDialog>

    private var isSetting = Published(false)
    private val nowPageIndex = Published(0)

    var barcodeErrorActionForCustomUtiCanceled: (() -> Unit)? = null
    var gestureAnchor: Anchor? = null

    var tapTargetId: UUID? = null
    var tabIndex = 0
    var inputLineNumber = 0
}
