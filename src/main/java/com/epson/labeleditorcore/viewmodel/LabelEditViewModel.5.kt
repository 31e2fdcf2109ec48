/*
 * Restores the label editor's state each time the screen starts. It first registers handlers on
 * ApplicationData so that background image reads, PDF previews, imports and errors clear the
 * loading flags and publish their results. It then pulls the values left in
 * ApplicationData.labelStateHolder back into its own fields and into the label parts. Order
 * matters: the label is loaded before focus and per-part settings are applied by index. Results
 * that arrived while the screen was stopped are passed through the handlers registered at the top.
 * Each handed-over value is cleared once used, so a later start does not apply it again.
 */
package com.epson.labeleditorcore.viewmodel

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.PointF
import app.printer.error.PrintError
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import java.util.UUID

/**
 * The published flags below drive the editor screen, and onStart resets or restores them from the
 * shared holder on every start.
 */
class LabelEditViewModel : ViewModelBase() {
    val isActiveTextField: Published<Boolean>
    /**
     * Copied from the state holder on each start.
     */
    private var tapTargetId: UUID? = null
    /**
     * Restored from the state holder's tabIndex on each start.
     */
    private var tabIndex = 0
    private val isImportSelect: Published<Boolean>
    private val isImportStartRowInput: Published<Boolean>
    private val isImportMaxRowInput: Published<Boolean>
    private val isPDFSelect: Published<Boolean>
    /**
     * Taken from the state holder once, which then nulls it.
     */
    private var addPartsPosition: PointF? = null
    val isActiveDatePicker: Published<Boolean>
    private val datePickerDialog: Published<AlertDialog>
    var isFileReading: Published<Boolean>
        private set
    val isLabelSave: Published<Boolean>
    private val isInputLabelName: Published<Boolean>
    val isLabelSaved: Published<Boolean>
    /**
     * The focused parts in the order they gained focus, rebuilt in onStart from the holder's
     * focusOrderEntries.
     */
    private val focusedOrderLabelPartsArray: Published<List<LabelParts>>
    /**
     * canUndo and canRedo are refreshed from ApplicationData.undoRedo after the label is loaded.
     */
    private var canUndo: Published<Boolean>
    private var canRedo: Published<Boolean>
}
