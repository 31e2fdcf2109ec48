/*
 * Holds, for the whole process, what a screen parks while it is stopped and takes back on its next
 * start: the last error, print phase, tape-feed status and tape choices of each view model (keyed
 * by its simple class name), the label list and preview of the print preview, the home screen's
 * list and state, and the printer-connection requests passed between screens.
 */
package app.print

import android.graphics.Bitmap
import androidx.compose.ui.text.input.TextFieldValue
import app.datastore.StateUriPair
import app.printer.error.PrintError
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.HomeViewState
import com.epson.labeleditorcore.viewmodel.LabelData
import com.epson.labeleditorcore.viewmodel.PrintPhaseWithPrinter
import com.epson.labeleditorcore.viewmodel.TapeFeedStatus
import util.SizeUtils

class AppSettings {
    val applicationErrors: MutableMap<String, PrintError> = mutableMapOf()
    val errorMap: MutableMap<String, PrintError> = mutableMapOf()
    val printErrors: MutableMap<String, PrintError> = mutableMapOf()
    val printPhases: MutableMap<String, PrintPhaseWithPrinter> = mutableMapOf()
    val tapeFeedStatuses: MutableMap<String, TapeFeedStatus> = mutableMapOf()
    val printTapeKinds: MutableMap<String, TapeKind> = mutableMapOf()
    val tapeKindSettingValues: MutableMap<String, TapeKind> = mutableMapOf()

    var discoverPattern: Constants.DiscoverPattern = Constants.DiscoverPattern.All
    var shouldOpenPrinterConnect = false
    var isStopped = false
    var wasStopped = false
    var printPreviewDone = false
    var printerSettingDone = false

    var labelDatas: List<TapeLabel>? = null
    var previewImage: Bitmap? = null
    var textFieldValue: TextFieldValue? = null

    var savedLabelDataList: ArrayList<LabelData>? = null
    var savedHomeViewState: HomeViewState? = null
    var savedTextFieldValue: TextFieldValue? = null
    var savedLabelEditState: Any? = null

    var stateUri: StateUriPair? = null
    var fontCache: SizeUtils? = null
}
