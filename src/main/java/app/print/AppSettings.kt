/*
 * The app's state kept across screens and across a view model's stop and restart
 * (ApplicationData.labelStateHolder): each view model's last error, print phase and tape values by
 * its name, the printer and tape-feed phases the print callbacks update, screen transition flags,
 * and the label-edit and home state that onStop saves and onStart restores.
 */
package app.print

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.compose.ui.text.input.TextFieldValue
import app.datastore.StateUriPair
import app.printer.error.PrintError
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.HomeViewState
import com.epson.labeleditorcore.viewmodel.LabelData
import com.epson.labeleditorcore.viewmodel.LabelSavePattern
import com.epson.labeleditorcore.viewmodel.PrintPhaseWithPrinter
import com.epson.labeleditorcore.viewmodel.TapeFeedStatus
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts.EditText
import kotlinx.coroutines.Job
import java.time.LocalDateTime
import java.util.UUID
import androidx.compose.ui.geometry.Size as SizeUtils

class AppSettings {
    // Per view model (keyed by its name), saved when it stops and restored when it starts.
    val applicationErrors: MutableMap<String, PrintError> = mutableMapOf()
    val errorMap: MutableMap<String, PrintError> = mutableMapOf()
    val printErrors: MutableMap<String, PrintError> = mutableMapOf()
    val printPhases: MutableMap<String, PrintPhaseWithPrinter> = mutableMapOf()
    val tapeFeedStatuses: MutableMap<String, TapeFeedStatus> = mutableMapOf()
    val printTapeKinds: MutableMap<String, TapeKind> = mutableMapOf()
    val tapeKindSettingValues: MutableMap<String, TapeKind> = mutableMapOf()

    // Updated by the print and tape-feed callbacks for every registered view model.
    val printerStatusMap: MutableMap<String, PrintPhaseWithPrinter> = mutableMapOf()
    val tapeFeedStatusMap: MutableMap<String, TapeFeedStatus> = mutableMapOf()

    // Files and states sent by other apps.
    var stateUri: StateUriPair? = null
    var customUtiNoticeSaved: State? = null

    // Screens and printer connection.
    var skipScanEnterAnimation = false
    var skipPartsPreviewEnterAnimation = false
    var printPreviewDone = false
    var printerSettingDone = false
    var isStopped = false
    var wasStopped = false
    var discoverPattern: Constants.DiscoverPattern = Constants.DiscoverPattern.All
    var shouldOpenPrinterConnect = false

    // Print preview.
    var labelDatas: List<TapeLabel>? = null
    var previewImage: Bitmap? = null
    var textFieldValue: TextFieldValue? = null
    var fontCache: SizeUtils? = null

    // Home screen.
    var savedLabelDataList: ArrayList<LabelData>? = null
    var savedHomeViewState: HomeViewState? = null
    var savedTextFieldValue: TextFieldValue? = null
    var savedLabelEditState: Any? = null

    // Label editor.
    var hasScanView = false
    var hasPartsPreview = false
    var tapTargetId: UUID? = null
    var savePattern: LabelSavePattern? = null
    var tabIndex = 0
    var focusedIndex: Int? = null
    var focusedOrders: List<FocusOrderEntry> = mutableListOf()
    var isSymbol = false
    var isConfirm = false
    var defaultWidth = 0f
    var oldLeftWidth = 0f
    var oldRightWidth = 0f
    var numberingEditText: EditText? = null
    var tableRow: Int? = null
    var tableColumn: Int? = null
    var previewImages: List<Bitmap> = listOf()
    var pickedImage: Bitmap? = null
    var columnData: ImportColumnData? = null
    var importData: ImportData? = null
    var addPartsPosition: PointF? = null
    var textComposition: TextFieldValue? = null
    var inputDateTime: LocalDateTime? = null
    var saveResult: Job? = null
}
