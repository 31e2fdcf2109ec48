/*
 * Keeps process-wide state in the companion object of the Application subclass, so every screen,
 * service and callback reads and writes the same static fields: printing and connection flags,
 * preview bitmaps, import data, font state, printer information and listener lambdas. Nothing here
 * is synchronized, so writers on different threads get no ordering guarantee. The lateinit fields
 * must be assigned before their first read or Kotlin throws UninitializedPropertyAccessException.
 * The state lasts as long as the process, and this class never resets it.
 */
package com.epson.labeleditorcore

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import app.datastore.StateUriPair
import app.font2.FontManager
import app.print.AppSettings
import app.printer.error.PrintError
import channels.DiscoverFlow
import com.epson.labeleditorcore.common.customview.FontReceiveState
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.EntityFrom
import com.epson.labeleditorcore.entity.PrintParameter
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.entity.PrintingInformation
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintPrintingPhase
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.labeleditorcore.viewmodel.PrinterStatusPhase
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.UndoRedo
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import java.util.Timer
import androidx.compose.ui.geometry.Size as SizeUtils
import kotlinx.coroutines.channels.Channel

class ApplicationData: Application() {

        companion object {
            /**
             * A val set to null, so it always reads null.
             */
            val sharedInstance: ApplicationData? = null
            var isPrinting = false
            var isPrintPending = false
            var isConnected = false
            var printTimer: Timer? = null
            var previewScale : Float? = null
            var fontReceived = false
            var isLabelLoaded = false
            var undoRedo: UndoRedo = UndoRedo()
            var zoomScale: Float? = null
            var isRefreshing = false
            var fontCache: SizeUtils? = null
            var printerStatusPhase = PrinterStatusPhase.None
            var fontNames : List<String> = emptyList()
            var isTapeChanged : Boolean = false
            /**
             * Reading it before assignment throws UninitializedPropertyAccessException.
             */
            lateinit var fontManager : FontManager
            var isDeviceConnected : Boolean = false
            var currentNavigation: NavigationLinks = NavigationLinks.Home
            val labelStateHolder = AppSettings()
            var defaultNavigation : NavigationLinks = NavigationLinks.Home
            /**
             * The listener slots are nullable, so each stays empty until a caller assigns one, and
             * it must be invoked with a null check or a safe call.
             */
            var onPrintAbort: ((PrintAbortError) -> Unit)? = null
            var onPrintDone: (() -> Unit)? = null
            var onPrintCancel: (() -> Unit)? = null
            var onPrintingPhase: ((PrintPrintingPhase) -> Unit)? = null
            var onAbortListener: ((PrintAbortError) -> Unit)? = null
            var onCancelListener: (() -> Unit)? = null
            var onPhaseListener: ((PrintPrintingPhase) -> Unit)? = null
            var onLabelChanged: ((TapeLabel) -> Unit)? = null
            /**
             * Unlike the nullable listeners, these two function fields have no empty state:
             * invoking either before it is assigned throws.
             */
            lateinit var customUtiNoticeRefreshed : (State) -> Unit
            lateinit var dismissAlertRefreshed : () -> Unit

            var onBitmapReady: ((Bitmap) -> Unit)? = null
            var onBitmapDone: (() -> Unit)? = null
            var previewBitmap: Bitmap? = null
            var isPreviewing = false
            var onPreviewLists: ((List<Bitmap>,List<String>) -> Unit)? = null
            var onDataChanged: ((PrintError) -> Unit)? = null
            var bitmapList: List<Bitmap>? = null
            var nameList: List<String>? = null
            var labelData: PrintError? = null

            var onImportData: ((ImportData) -> Unit)? = null
            var onImportDone: (() -> Unit)? = null

            var importData: ImportData? = null
            var isImporting = false
            /**
             * mutableMapOf yields a LinkedHashMap, so entries keep insertion order and concurrent
             * updates are not guarded.
             */
            var fontStateMap:MutableMap<String, DiscoverFlow<StateUriPair>> = mutableMapOf()

            /**
             * As a nullable Boolean it has a third state, null, besides true and false, and it
             * starts in that state.
             */
            var isPrinterChecked: Boolean? = null
            var isDrawing = false
            var abortError = PrintAbortError()
            var printingInfoFlow: DiscoverFlow<PrintingInformation>? = null
            var pendingPrintingInfo: DiscoverFlow<PrintingInformation>? = null
            var isLaunched = false
            var copyCountFlow: DiscoverFlow<Int>? = null
            var printerInfo:PrinterInformation? = null
            var onAbortError: ((PrintAbortError) -> Unit)? = null
            /**
             * Like fontManager, this must be assigned before it is read.
             */
            lateinit var printParameter: PrintParameter

            var onPrintPhaseChanged: ((PrintPrintingPhase) -> Unit)? = null
            var tapeLabel: TapeLabel = TapeLabel(EntityFrom.other)
            var isLabelPrinting = false
            var printManagerService: com.epson.labeleditorcore.service.PrintManagerService? = null
            var isPrinterSelected = false
            /** The result of the last font sent by another app; the app's popup (showFontStatus) shows it. */
            val fontReceiveState = Published(FontReceiveState.None)

            /**
             * One channel per view model, keyed by its name; ViewModelBase registers its own and
             * consumes the requests sent to it.
             */
            var customUtiChannels: MutableMap<String, Channel<StateUriPair>> = mutableMapOf()
            var scanPageNumberFlow: Channel<Int>? = null
            var otherUsingTimer: Timer? = null
            /**
             * True while one of the app's activities is started: isLabelPrinting, which the
             * callbacks that onCreate registers keep, under the name ViewModelBase reads.
             */
            val isForeground: Boolean get() = isLabelPrinting
            var isViewStarted = false
            var isLabelEditing = false
            var isLabelDataChanged = false
            var isSaveOverwrite = false
            var isPrintResumed = false
            var isPrintPreprocessed = false
            var isWaitingCustomUti = false
            var useSlideInTransition = false
            /**
             * Registered by the view model that starts a print or a tape feed (ViewModelBase) and
             * by HomeViewModel for completionUrl; like customUtiNoticeRefreshed, invoking one
             * before it is assigned throws.
             */
            lateinit var printFinishedRefreshed: () -> Unit
            lateinit var printFailureRefreshed: (PrintAbortError) -> Unit
            lateinit var printReceiveValueRefreshed: (PrintPrintingPhase) -> Unit
            lateinit var tapeFeedFinishedRefreshed: () -> Unit
            lateinit var tapeFeedFailureRefreshed: (PrintAbortError) -> Unit
            lateinit var tapeFeedReceiveValueRefreshed: (PrintPrintingPhase) -> Unit
            lateinit var completionUrlRefreshed: (TapeLabel?) -> Unit

        }

        /**
         * The state above lives in the companion and is initialised when that object is first
         * accessed, not here. This only keeps isLabelPrinting, which the print, connect and keyboard
         * code read for whether an activity of the app is started.
         */
        override fun onCreate() {
            super.onCreate()
            registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                private var started = 0
                override fun onActivityStarted(activity: Activity) { isLabelPrinting = ++started > 0 }
                override fun onActivityStopped(activity: Activity) { isLabelPrinting = --started > 0 }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }

}
