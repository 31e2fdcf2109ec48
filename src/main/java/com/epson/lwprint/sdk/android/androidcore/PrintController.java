/*
 * Runs label print jobs and tape feeds on a label printer over a connection chosen from discovery
 * data, and reports progress to caller callbacks. doPrint checks and fills in the parameter map,
 * then runs executePrint on a background task. executePrint checks printer status, claims access,
 * opens the connection, sends job and page setup commands, draws each page through the draw
 * callback in bands, turns the bands into raster commands and ends with an end-page command and a
 * status poll. Each status reading lands in the shared _LWStatus map, and CommandFilter turns it
 * into an operation code; a nonzero code aborts or suspends the job. Caller threads set flags such
 * as _cancelRequest and _resumeRequest, which the worker polls. setPrinterInformation must run
 * first, because it creates the connection and access manager that every other path uses.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;
import com.epson.lwprint.sdk.LWPrintCallback;
import com.epson.lwprint.sdk.LWPrintDraw;
import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintObjectType;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintTapeWidthCallback;
import com.epson.lwprint.sdk.core.command.CommandFilter;
import com.epson.lwprint.sdk.core.command.DemandOperation;
import com.epson.lwprint.sdk.core.command.DevicePhase;
import com.epson.lwprint.sdk.core.command.OperationMode;
import com.epson.lwprint.sdk.core.command.PrintCoreDeviceStatus;
import com.epson.lwprint.sdk.core.command.PrintCoreErrorStatus;
import com.epson.lwprint.sdk.core.command.PrintCoreModelNumber;
import com.epson.lwprint.sdk.core.command.PrintCoreStatus;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance holds a single connection, its access manager and the state of the current job.
 * doPrint and doTapeFeed both refuse to start while _printing or _feeding is set, so at most one
 * print or feed runs at a time per instance.
 */
public class PrintController {

    /**
     * The tag comes from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * This is the most raster rows drawn and sent in one band of executePrint. It is also the size
     * of the buffers that receive the job and page setup commands.
     */
    public final static int PRINT_CONTROLLER_BANDING_SIZE = 1024;
    // Print commands
    private static final byte[] OPERATION_SEND_PRINT_END = {0x1B, 0x7B, 0x03, 0x40, 0x40, 0x7D};// ESC    {    0x03            @@        }  -End Page
    /**
     * doTapeFeed sends this sequence for any nonzero kind and sends OPERATION_SEND only when kind
     * is 0.
     */
    private static final byte[] OPERATION_SEND_AND_CUT = {0x1B, 0x7B, 0x04, 0x2B, 0x01, 0x2C, 0x7D};// ESC    {    0x04            +    0x01 ,      }  -Tape Cut
    private static final byte[] OPERATION_SEND = {0x1B, 0x7B, 0x04, 0x2B, 0x00, 0x2B, 0x7D};// -Tape Feed
    // Status-Dependent Operations
    private static final int STATUS_WAIT_TIMEOUT = 10000;

    /**
     * Bound in milliseconds for resetPrinterWait; once it passes, the wait ends and the caller
     * goes on as if the port were ready. STATUS_WAIT_TIMEOUT above bounds idleWait and the in-job
     * wait of fetchPrinterStatus.
     */
    private static final int RESET_PRINTER_TIMEOUT = 10000;

    /**
     * Bound in milliseconds on how long executePrint waits for a running fetchPrinterStatus call
     * to finish before it starts.
     */
    private static final int WAIT_FOR_STATUS_PROCESS_TIMEOUT = 30000;

    /**
     * These are keys into the Integer status maps that the access manager returns and that are
     * kept in _LWStatus.
     */
    public static final String LabelWriterStatusKeyReserved3 = "RES3";

    public static final String LabelWriterStatusKeyReceiveBuffer = "RB";
    public static final String LabelWriterStatusKeyStatus = "ST";
    public static final String LabelWriterStatusKeyError = "ER";
    public static final String LabelWriterStatusKeyWarning = "WA";
    public static final String LabelWriterStatusKeyRibbonRest = "RR";
    public static final String LabelWriterStatusKeyTapeWidth = "TW";
    public static final String LabelWriterStatusKeyTapeColor = "TC";
    public static final String LabelWriterStatusKeyRibbonColor = "RC";
    public static final String LabelWriterStatusKeyInkRibbon = "IR";
    public static final String LabelWriterStatusKeyTapeKind = "TR";
    public static final String LabelWriterStatusKeyTapeOption = "TO";
    public static final String LabelWriterStatusKeyTapeSw = "TS";
    public static final String LabelWriterStatusKeyTapeWinder = "TWS";
    public static final String LabelWriterStatusKeyErrorDetail = "EI";
    public static final String LabelWriterStatusKeyErrorDetail2 = "EJ";
    public static final String LabelWriterStatusKeyErrorDetailRemain = "EI2";
    public static final String LabelWriterStatusKeyErrorDetail2Remain = "EJ2";
    public static final String LabelWriterStatusKeyErrorRemain = "ER2";
    public static final String LabelWriterStatusKeyTape8bit = "T8B";
    public static final String LabelWriterStatusKeyT8Option = "T8O";
    public static final String LabelWriterStatusKeyT8Sw = "T8S";
    public static final String LabelWriterStatusKeyT8IsTape = "T8T";
    public static final String LabelWriterStatusKeyJobID = "JI";
    public static final String LabelWriterStatusKeyPrintPage = "PP";
    public static final String LabelWriterStatusKeyPrintingPage = "PPN";
    public static final String LabelWriterStatusKeyBigroll = "BR";
    public static final String LabelWriterStatusKeyBrTapeWidth = "BTW";
    public static final String LabelWriterStatusKeyBrTapeUsageLength_mm = "BTUL";
    public static final String LabelWriterStatusKeyBrTapeKind = "BTK";
    public static final String LabelWriterStatusKeyBrTapeRGBA = "BTR";
    public static final String LabelWriterStatusKeyBrTapeLength_mm = "BTLM";
    public static final String LabelWriterStatusKeyBrTapeLength_inch = "BTLI";
    public static final String LabelWriterStatusKeyBrLabelCount = "BLC";
    public static final String LabelWriterStatusKeyBrLabelTotal = "BLT";
    public static final String LabelWriterStatusKeyBrOption = "BO";
    public static final String LabelWriterStatusKeyBrSerialNumber = "BSN";
    public static final String LabelWriterStatusKeyBrRibbonRGBA = "BRR";
    public static final String LabelWriterStatusKeyBrPrintSpeed = "BPS";
    public static final String LabelWriterStatusKeyBrPrintDensity = "BPD";
    public static final String LabelWriterStatusKeyBrHcutDepth = "BHD";
    /**
     * The printer does not send this key. This class writes it with the OperationMode value from
     * CommandFilter, and printerStatusAccess writes -6 or -16 when it cannot read a status.
     */
    public static final String LabelWriterStatusKeyOperationStatus = "Operation";
    /**
     * doPrint stores the barcode object-type bit mask under this key, so it reaches CommandFilter
     * with the other print parameters.
     */
    private static final String CommandFilterParameterKeyObjectType = "ParameterKeyObjectType";

    /**
     * This is the caller's own map. doPrint writes default values back into it, and getImageData
     * reads the print speed from it during banding.
     */
    public Map<String, Object> _printParam;
    /**
     * Set once the printer reports feeding or printing. checkPrintingPageForResume adds pages to
     * the running total only while this is set.
     */
    public boolean _printStart;
    public LWPrint lwPrint;
    /**
     * setPrinterInformation replaces this with a TCP, Bluetooth, Wi-Fi Direct or plain connection,
     * chosen by the discovery type.
     */
    public DeviceConnection _connection;
    public DeviceConnection _connectionDatagram = null;
    public AccessManager _accessManager;
    public LWPrintDraw _drawCallback;
    public LWPrintCallback delegate;
    public LWPrintTapeWidthCallback tapeWidthDelegate;
    /**
     * Guards the fold of _printingPage into _totalPrintingPage, so getPageNumberOfPrinting on
     * another thread reads a consistent sum.
     */
    private Object lock = new Object();
    private boolean _printing = false;
    private boolean _feeding = false;
    /**
     * cancelPrint sets this from the caller's thread. Every wait loop and the banding loop in the
     * worker poll it, and each new job clears it.
     */
    private volatile boolean _cancelRequest = false;
    /**
     * resumeOfPrint sets this. The suspend and tape-width wait loops spin until it or the cancel
     * flag becomes true, then clear it.
     */
    private boolean _resumeRequest = false;
    /**
     * True while doPrint retries after a suspension. checkStatusForBeforePrint then returns the
     * reprint mode when the same nonzero error is still present.
     */
    private boolean _resumeJob = false;
    /**
     * These hold the last phase sent to the delegate. 4 is both the starting value and the phase
     * sent when a job ends; cancelPrint reads the feed phase.
     */
    private int _printJobPhase = 4;
    private int _feedJobPhase = 4;
    /**
     * Progress through the current page, from 0 to 1. It is reset at the start of each page and by
     * done(), and read by getProgressOfPrint.
     */
    private volatile float _jobProgress = 0.f;
    /**
     * Filled from the product's "Command Level" entry. It is passed to the page setup command, and
     * levels 3 and 4 switch getPageNumberOfPrinting to the printer's own page counter.
     */
    private int _commandLevel = 1;
    /**
     * True only when the product entry "Resume Job" is "YES". While it is false, isResumeJobStatus
     * always returns false, so errors abort instead of suspending.
     */
    private boolean _resumeJobSupport = false;
    public Map<String, String> _printerInfo = null;
    /**
     * Filled from the product's "Model Number" entry. Each use looks it up in PrintCoreModelNumber
     * and falls back to LW1000P when the number is not listed.
     */
    private int _modelNumber = 1000;
    /**
     * The most recent status map. The before, during and after checks, fetchPrinterStatus,
     * isResumeJobStatus and doPrint all share it, and the checks add an "Operation" entry to it.
     */
    public Map<String, Integer> _LWStatus = null;
    /**
     * fetchPrinterStatus keeps this true while it runs, and waitForStatusProcess blocks a new
     * print until it clears.
     */
    public boolean _statusFetching = false;
    public CommandFilter _commandFilter = new CommandFilter();
    /**
     * A single thread, so delegate callbacks run one at a time in the order they were queued, away
     * from the print worker thread.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * waitForUserRequest records here the device error that caused the last suspension, and
     * checkStatusForBeforePrint compares the next status with it.
     */
    private int _lastSuspendJobStatusError;
    /**
     * Number of copies, forced into the range 1 to 99 by doPrint.
     */
    private int _copiesParam;
    private int _pageNumber;
    /**
     * _copies and _pageNumber are the print loop counters. getPageNumberOfPrinting reads them for
     * command levels other than 3 and 4.
     */
    private int _copies;
    private int _resumeCopiesNumber;
    /**
     * These are where the print loop starts: _resumeCopiesNumber is a 0-based copy index and
     * _resumePageNumber a 1-based page number. A fresh job sets them to 0 and 1.
     */
    private int _resumePageNumber;
    /**
     * Pages the printer reported as printed, summed over all attempts of one job; it is the base
     * for the resume position.
     */
    private int _totalPrintingPage;
    private int _printingPage;
    public Set<LWPrintObjectType> _objectType = new HashSet<>();

    /**
     * Adds the printer's page counter to the running total and works out where a resumed attempt
     * starts. With 3 pages and a total of 7, the copy index is 7/3=2 and the page is 7%3+1=2, so
     * printing resumes with the third copy at page 2. It does nothing if printing never started.
     */
    private void checkPrintingPageForResume() {
        if (_printStart) {
            // Reads the latest printed-page counter. If the status or key is missing, the value
            // the earlier checks left in _printingPage is used.
            Map<String, Integer> statusMap = _accessManager.getPrinterStatus();
            if (statusMap != null && statusMap.containsKey(LabelWriterStatusKeyPrintPage)) {
                _printingPage = statusMap.get(LabelWriterStatusKeyPrintPage);
                LWPrintLogger.d(TAG, "checkPrintingPageForResume: _printingPage=" + _printingPage);
            }
            // Moving the page count into the total and zeroing it under the lock keeps the sum
            // that getPageNumberOfPrinting reads the same throughout the update.
            synchronized (lock) {
                _totalPrintingPage += _printingPage;
                _printingPage = 0;
            }

            int _pages = _drawCallback.getNumberOfPages();
            if (_pages > 0) {
                _resumeCopiesNumber = _totalPrintingPage / _pages;
                _resumePageNumber = (_totalPrintingPage % _pages) + 1;
            } else {
                _resumeCopiesNumber = 0;
                _resumePageNumber = 1;
            }
        }
    }

    /**
     * Polls status every 50 ms, with no time limit, after the last command is sent. It returns 0
     * when the printer is idle with no error after it was seen working, or idle after a cancel,
     * and -1 when the status cannot be read or status requests cannot be turned back on. For a
     * device error that is not a cancel, it returns the OperationMode value.
     */
    private int checkStatusForAfterPrint(DevicePhase phase) {
        LWPrintLogger.d(TAG, "checkStatusForAfterPrint: " + phase.getIntValue());
        try {
            // A half-second pause before the first poll, so the first reading comes after the
            // command just sent.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        boolean cancelRequestReset = false;
        boolean changeStatus = false;
        while (true) {
            _LWStatus = _accessManager.getPrinterStatusForAfterPrint();
            // A cancel is handled only during a print, not a tape feed. The printer reset and the
            // status re-request happen once per call, guarded by cancelRequestReset. Setting
            // changeStatus lets the next idle reading end the wait.
            if (_printing && _accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                LWPrintLogger.d(TAG, "checkStatusForAfterPrint: [[[CANCEL]]]");
                if (!cancelRequestReset) {
                    LWPrintLogger.d(TAG, "checkStatusForAfterPrint: ResetPrinter");
                    resetPrinterWait();
                    boolean b = _accessManager.setRequestStatus();
                    if (!b) {
                        LWPrintLogger.d(TAG, "Request status command error");
                        return -1;
                    }
                    cancelRequestReset = true;
                    changeStatus = true;
                }
            }
            // A status without the ST key ends the wait with -1; executePrint then tells a device
            // error apart from a lost status by checking ST itself.
            if (_LWStatus == null || !_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
                return -1;
            }
            int printStatus = _LWStatus.containsKey(LabelWriterStatusKeyStatus) ? _LWStatus.get(LabelWriterStatusKeyStatus) : 0;

            int errorStatus;
            // Once changeStatus is set, either by the cancel reset or by an earlier poll that saw
            // the printer working, the error is read from the ER2 key instead of ER.
            if (!changeStatus) {
                errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;
            } else {
                errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyErrorRemain) ? _LWStatus.get(LabelWriterStatusKeyErrorRemain) : 0;
            }

            LWPrintLogger.d(TAG, "checkStatusForAfterPrint: ST:" + printStatus + " ER:" + errorStatus + " Printing:" + _printingPage);

            // A feeding or printing state marks the job as started and allows the idle check below
            // to count as completion.
            if ((printStatus == PrintCoreStatus.PrintCoreStatusFeeding.getIntValue()) || (printStatus == PrintCoreStatus.PrintCoreStatusPrinting.getIntValue())) {
                _printStart = true;
                changeStatus = true;
            }

            LWPrintLogger.d(TAG, "checkStatusForAfterPrint: _printing=" + _printing + ", _cancelRequest=" + _cancelRequest + ", changeStatus=" + changeStatus);
            // Completion is accepted only after changeStatus is set, so an idle reading taken
            // before the printer has begun the job does not end the wait early.
            if (changeStatus) {
                _printingPage = _LWStatus.get(LabelWriterStatusKeyPrintPage);
                LWPrintLogger.d(TAG, "checkStatusForAfterPrint: _printingPage=" + _printingPage);
                if ((printStatus == PrintCoreStatus.PrintCoreStatusIdle.getIntValue()) && (errorStatus == PrintCoreDeviceStatus.PrintCoreDeviceStatusNoError.getIntValue())) {
                    // 完了
                    LWPrintLogger.d(TAG, "checkStatusForAfterPrint: return LWPrintStatusError.NoError");
                    return 0;
                }
                if (_cancelRequest && (printStatus == PrintCoreStatus.PrintCoreStatusIdle.getIntValue())) {
                    LWPrintLogger.d(TAG, "checkStatusForAfterPrint: return LWPrintStatusError.NoError");
                    return 0;
                }
            }

            // Cancels skip this branch, so a cancelled job waits for idle instead of reporting the
            // error. The phase given by the caller decides whether the error is judged for a print
            // or for a tape feed.
            if ((errorStatus != PrintCoreDeviceStatus.PrintCoreDeviceStatusNoError.getIntValue()) && !_cancelRequest) {
                // check printing status error
                DemandOperation demandOperation = DemandOperation.DemandOperationPrint;
                if (phase == DevicePhase.DevicePhaseTapeFeeding) {
                    demandOperation = DemandOperation.DemandOperationTapeFeed;
                }

                PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
                if (model == null) {
                    model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
                } else {
                    model = PrintCoreModelNumber.valueOf(_modelNumber);
                }

                OperationMode mode = _commandFilter.getOperationFromStatus(demandOperation, phase, PrintCoreStatus.valueOf(printStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);
                _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());
                LWPrintLogger.d(TAG, "checkStatusForAfterPrint: return " + mode.getValue());

                // On a tape eject error during a print, the page counter is set to the last page
                // of the job. With 2 copies of 3 pages it becomes 5, and
                // checkPrintingPageForResume then resumes at copy index 1, page 3, so only the
                // final page is printed again.
                if (errorStatus == PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeEjectError.getIntValue()) {
                    if (_printing) {
                        if (_drawCallback != null) {
                            int pages = _drawCallback.getNumberOfPages();
                            if (pages > 0) {
                                int currentPage = _copiesParam * pages - 1;
                                _printingPage = currentPage;
                            }
                        }
                    }
                }

                return mode.getValue();
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Takes a status snapshot through printerStatusAccess, which requests and releases its own
     * access. It returns -1 without an ST value, passes on -6 when access failed, and otherwise
     * returns the mode CommandFilter picks for the idle phase. Missing tape keys are set to 0
     * first, so the map given to the filter has no nulls.
     */
    private int checkStatusForBeforePrint(DemandOperation demandOperation) {
        _LWStatus = printerStatusAccess();
        if (_LWStatus != null && _LWStatus.containsKey(LabelWriterStatusKeyOperationStatus) && _LWStatus.get(LabelWriterStatusKeyOperationStatus) == -6) {
            return -6;
        }
        if (_LWStatus == null || (_LWStatus.get(LabelWriterStatusKeyStatus) == null)) {
            return -1;
        }
        if (!_LWStatus.containsKey(LabelWriterStatusKeyTapeWidth)) {
            _LWStatus.put(LabelWriterStatusKeyTapeWidth, 0);
        }
        if (!_LWStatus.containsKey(LabelWriterStatusKeyTapeKind)) {
            _LWStatus.put(LabelWriterStatusKeyTapeKind, 0);
        }
        if (!_LWStatus.containsKey(LabelWriterStatusKeyInkRibbon)) {
            _LWStatus.put(LabelWriterStatusKeyInkRibbon, 0);
        }
        if (!_LWStatus.containsKey(LabelWriterStatusKeyTapeOption)) {
            _LWStatus.put(LabelWriterStatusKeyTapeOption, 0);
        }
        if (!_LWStatus.containsKey(LabelWriterStatusKeyOperationStatus)) {
            _LWStatus.put(LabelWriterStatusKeyOperationStatus, 0);
        }

        int printStatus = _LWStatus.containsKey(LabelWriterStatusKeyStatus) ? _LWStatus.get(LabelWriterStatusKeyStatus) : 0;
        int errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;
        // CommandFilter gets only the tape width, kind, ink ribbon and option values, copied into
        // a fresh map.
        HashMap<String, Integer> temp = new HashMap<>();
        temp.put(LabelWriterStatusKeyTapeWidth, _LWStatus.get(LabelWriterStatusKeyTapeWidth));
        temp.put(LabelWriterStatusKeyTapeKind, _LWStatus.get(LabelWriterStatusKeyTapeKind));
        temp.put(LabelWriterStatusKeyInkRibbon, _LWStatus.get(LabelWriterStatusKeyInkRibbon));
        temp.put(LabelWriterStatusKeyTapeOption, _LWStatus.get(LabelWriterStatusKeyTapeOption));
        _commandFilter.setLwStatus(temp);

        OperationMode operationMode = OperationMode.valueOf(0);

        // 前回中断のエラーコードと現在のエラーコードが同じ場合は再印刷扱いにする
        if (_resumeJob && (_lastSuspendJobStatusError == errorStatus) && (_lastSuspendJobStatusError != 0) && (demandOperation == DemandOperation.DemandOperationPrint)) {
            // _lastSuspendJobStatusError is written only by waitForUserRequest, so this branch can
            // run only after doPrint has suspended a job and the user resumed it.
            operationMode = OperationMode.OperationModeDeviceErrorReprint;
        } else {
            PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
            if (model == null) {
                model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
            } else {
                model = PrintCoreModelNumber.valueOf(_modelNumber);
            }

            // Before anything is sent, the status is judged in the idle phase with the requested
            // operation.
            operationMode = _commandFilter.getOperationFromStatus(demandOperation, DevicePhase.DevicePhaseIdle, PrintCoreStatus.valueOf(printStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);
        }
        // Storing the mode in the map lets isResumeJobStatus and getDeviceErrorFromStatus read it
        // later.
        _LWStatus.put(LabelWriterStatusKeyOperationStatus, operationMode.getValue());
        return operationMode.getValue();
    }

    /**
     * Reads status during a job and returns the CommandFilter mode; executePrint and doTapeFeed
     * treat any nonzero result as an error. In the processing phase the previous map goes to
     * getPrinterStatusProcessing and the phase is judged as printing. The tape-feeding phase
     * selects the tape feed operation.
     */
    private int checkStatusForPrinting(DevicePhase phase) {
        DevicePhase currentPhase = phase;
        if (phase == DevicePhase.DevicePhasePrintProcessing) {
            // 印刷中ステータスのため、フェーズを印刷中として扱う
            currentPhase = DevicePhase.DevicePhasePrinting;
            _LWStatus = _accessManager.getPrinterStatusProcessing(_LWStatus);
        } else {
            _LWStatus = _accessManager.getPrinterStatus();
        }

        if (_LWStatus == null || (!_LWStatus.containsKey(LabelWriterStatusKeyStatus))) {
            return -1;
        }

        int printStatus = _LWStatus.containsKey(LabelWriterStatusKeyStatus) ? _LWStatus.get(LabelWriterStatusKeyStatus) : 0;
        int errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;

        DemandOperation demandOperation = DemandOperation.DemandOperationPrint;
        if (currentPhase == DevicePhase.DevicePhaseTapeFeeding) {
            demandOperation = DemandOperation.DemandOperationTapeFeed;
        }

        // The first check in the plain printing phase leaves the page counter alone. Checks
        // between bands and during a feed record it, and mark the job as started, once the printer
        // reports feeding or printing.
        if ((phase != DevicePhase.DevicePhasePrinting) && ((printStatus == PrintCoreStatus.PrintCoreStatusFeeding.getIntValue()) || (printStatus == PrintCoreStatus.PrintCoreStatusPrinting.getIntValue()))) {
            _printingPage = _LWStatus.get(LabelWriterStatusKeyPrintPage);
            _printStart = true;
        }
        LWPrintLogger.d(TAG, "checkStatusForPrinting: ST:" + printStatus + " ER:" + errorStatus + " _printingPage:" + _printingPage);

        PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
        if (model == null) {
            model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
        } else {
            model = PrintCoreModelNumber.valueOf(_modelNumber);
        }

        OperationMode mode = _commandFilter.getOperationFromStatus(demandOperation, currentPhase, PrintCoreStatus.valueOf(printStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);

        _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());
        return mode.getValue();
    }

    /**
     * Keeps Integer values, turns Boolean values into 1 or 0, and leaves out every other type, so
     * CommandFilter receives only these keys.
     */
    private Map<String, Integer> convertToIntegerMap(Map<String, Object> originalMap) {
        Map<String, Integer> returnMap = new HashMap<String, Integer>();
        for (Map.Entry<String, Object> entry : originalMap.entrySet()) {
            Object object = entry.getValue();
            int value;

            if (object instanceof Integer) {
                value = (Integer) object;
            } else if (object instanceof Boolean) {
                boolean boolValue = (Boolean) object;
                if (boolValue) {
                    value = 1;
                } else {
                    value = 0;
                }
            } else {
                continue;
            }
            returnMap.put(entry.getKey(), value);
        }
        return returnMap;
    }

    /**
     * Renders one page for preview, or returns null if beginPage throws or either size is not
     * positive. The bitmap is created with the content width from getImageHeight as its width and
     * the preview height from getImageWidthForPreview as its height.
     */
    private Bitmap createPreviewImageForPageNumber(int pageNumber) {
        try {
            _drawCallback.beginPage(pageNumber);
        } catch (Exception ex) {
            LWPrintLogger.w("PrintController.executePrint", "Print SDK error! Illegal form data.", ex);
            return null;
        }

        int width = getImageWidthForPreview(pageNumber);
        int height = getImageHeight(pageNumber);

        if (width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // 透明を設定
        canvas.drawColor(0);

        // コンテンツを描画
        _drawCallback.drawContentForPreview(canvas, pageNumber);

        // endPage runs only on the successful path; the caller's beginJob/endJob pair wraps this
        // call.
        _drawCallback.endPage();

        return bitmap;
    }

    /**
     * Shared teardown for every executePrint exit once the connection is open; each caller returns
     * right after it. It ends the draw job, saves the resume position for non-Bluetooth links,
     * resets the printer when the device reported an error on an otherwise successful run, turns
     * status requests off and closes and releases the connection.
     */
    private void done(int status, int unuseErrorStatus) {
        _drawCallback.endJob();
        LWPrintLogger.d("PrintController.executePrint", "Print Done. CS=" + status + " / DS=" + unuseErrorStatus);

        if (!isBlueToothConnection()) {
            // The printer's page counter is read here, before the reset below, so the resume
            // position reflects what was printed.
            checkPrintingPageForResume();
        }

        // The reset and the idle wait run only when the communication result is 0 but the device
        // status is not. Device status 35 skips the idle wait.
        if (unuseErrorStatus != 0 && status == 0) {
            resetPrinterWait();
            if (unuseErrorStatus != 35) {
                idleWait();
            }
        }

        // status request off
        if (status != -6) {
            if (!_accessManager.resetRequestStatus()) {
                LWPrintLogger.d("PrintController.executePrint", "Request status command error");
                notifyAbortPrintJob(-6, unuseErrorStatus);
            }
        }

        // printProcessing is cleared before close; the access is then released and progress goes
        // back to 0.
        _connection.printProcessing = false;
        _connection.close();
        _accessManager.releaseAccess();
        _jobProgress = 0.f;
        LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusDisconnectionSuccess");
    }

    /**
     * One print attempt. It returns 0 on success or cancel, -1 if the connection does not open, -4
     * if raster conversion fails, -5 on a device error and -6 on lost communication. doPrint
     * passes false after a resume, so a retried job does not repeat abort callbacks.
     */
    private int executePrint(boolean notifyAbort) {
        // Waiting here keeps a running fetchPrinterStatus from overwriting _LWStatus while the job
        // sets up.
        waitForStatusProcess();

        // The filter must have the print parameters before any setup command is built from them.
        Map<String, Integer> printIntegerMap = convertToIntegerMap(_printParam);
        _commandFilter.setPrintParameters(printIntegerMap);

        notifyChangePrintJobPhase(1);
        _connection.printProcessing = true;
        boolean printed = false;
        _resumeRequest = false;
        boolean waitingFlag = false;
        // The value under this key is cast straight to Boolean, so the caller must store a
        // Boolean.
        if (_printParam.containsKey("ParameterKeyOtherUsingWaitingRequired")) {
            waitingFlag = (Boolean) _printParam.get("ParameterKeyOtherUsingWaitingRequired");
        }
        int result;
        // While the printer reports -6 and waiting is allowed, the job suspends with the
        // OtherUsing code. It polls every 200 ms until resume or cancel, then checks status again.
        while (true) {

            DemandOperation demandOperation = DemandOperation.DemandOperationPrint;
            result = checkStatusForBeforePrint(demandOperation);
            _printingPage = 0;
            if (result == -6 && waitingFlag) {
                // 他の端末が使用中の場合は再開かキャンセルまで待機
                notifySuspendPrintJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), -6);
                while (!_cancelRequest && !_resumeRequest) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }

                // The connection has not been opened in this attempt yet, so compulsionClose alone
                // tears it down, and a cancel returns 0 without done().
                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    _connection.compulsionClose();
                    return 0;
                }
                _resumeRequest = false;
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                continue;
            }
            break;
        }

        LWPrintLogger.d("PrintController.executePrint", "device status: " + result);
        int comErrorStatus = 0;
        // comErrorStatus becomes -6 only when the status map has no ST value. A tape width
        // mismatch asks the user and goes on with result 0 if they resume.
        if (result != 0) {
            if (!(_LWStatus != null && _LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                comErrorStatus = -6;
            }
            // changeTapeState
            if (result == OperationMode.OperationModeDeviceTapeWidthDiffers.getValue()) {
                if (!waitForTapeWidthConfirm()) {
                    _connection.compulsionClose();
                    return 0;
                }
                result = 0;
            } else {
                // A resumable status returns without an abort callback, so doPrint can suspend the
                // job instead.
                if (isResumeJobStatus(comErrorStatus)) {
                    _connection.compulsionClose();
                    return comErrorStatus;
                }
                if (comErrorStatus == -6) {
                    if (notifyAbort) {
                        notifyAbortPrintJob(-6, 0);
                    }
                    _connection.compulsionClose();
                    return -6;
                }
                if (notifyAbort) {
                    notifyAbortPrintJob(-5, result);
                }
                _connection.compulsionClose();
                return -5;
            }
        }

        // A cancel during the pre-check stops the job before access to the printer is claimed.
        if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
            _connection.compulsionClose();
            return 0;
        }

        _resumeRequest = false;
        // When waiting is allowed, every failed access request suspends the job, whatever the
        // mode, and retries after resume until access succeeds or the user cancels.
        if (waitingFlag) {
            while (_accessManager.requestAccess() != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
                LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusConnectionFailure");

                // These values come from the pre-print status, judged in the occupation phase.
                int printStatus = _LWStatus.containsKey(LabelWriterStatusKeyStatus) ? _LWStatus.get(LabelWriterStatusKeyStatus) : 0;
                int errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;

                DemandOperation demandOperation = DemandOperation.DemandOperationPrint;

                PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
                if (model == null) {
                    model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
                } else {
                    model = PrintCoreModelNumber.valueOf(_modelNumber);
                }
                OperationMode mode = _commandFilter.getOperationFromStatus(demandOperation, DevicePhase.DevicePhaseOccupation, PrintCoreStatus.valueOf(printStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);
                _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

                notifySuspendPrintJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), mode.getValue());
                while (!_cancelRequest && !_resumeRequest) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    _connection.compulsionClose();
                    return 0;
                }

                _resumeRequest = false;
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        } else {
            // Without waiting, only modes -6 and -4 suspend the job and retry. Any other mode
            // reports an abort with communication status 0 and returns 0.
            while (_accessManager.requestAccess() != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
                LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusConnectionFailure");

                int printStatus = _LWStatus.containsKey(LabelWriterStatusKeyStatus) ? _LWStatus.get(LabelWriterStatusKeyStatus) : 0;
                int errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;

                DemandOperation demandOperation = DemandOperation.DemandOperationPrint;

                PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
                if (model == null) {
                    model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
                } else {
                    model = PrintCoreModelNumber.valueOf(_modelNumber);
                }
                OperationMode mode = _commandFilter.getOperationFromStatus(demandOperation, DevicePhase.DevicePhaseOccupation, PrintCoreStatus.valueOf(printStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);
                _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

                int operationStatus = mode.getValue();
                if ((operationStatus == -6) || (operationStatus == -4)) {
                    notifySuspendPrintJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), operationStatus);
                    while (!_cancelRequest && !_resumeRequest) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                    }
                    if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                        _connection.compulsionClose();
                        return 0;
                    }
                    _resumeRequest = false;
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                } else {
                    if (notifyAbort) {
                        notifyAbortPrintJob(0, operationStatus);
                    }
                    _connection.compulsionClose();
                    return 0;
                }
            }
        }

        // A failed open returns -1 and passes the pre-check result as the device status.
        if (!_connection.open()) {
            LWPrintLogger.d("PrintController.executePrint", "Device Connection open error");
            if (notifyAbort) {
                notifyAbortPrintJob(-1, result);
            }
            _connection.compulsionClose();
            return -1;
        }

        notifyChangePrintJobPhase(2);

        LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusConnectionSuccess");

        // The printer is reset and status requests are turned on before the first check in the
        // printing phase.
        resetPrinterWait();

        // status request on
        if (!_accessManager.setRequestStatus()) {
            LWPrintLogger.d("PrintController.executePrint", "Request status command error");
            // When the failure is resumable, the abort callback is left out, so only doPrint's
            // suspend reaches the caller.
            if (!isResumeJobStatus(-6)) {
                if (notifyAbort) {
                    notifyAbortPrintJob(-6, result);
                }
            }
            done(-6, result);
            return -6;
        }

        // A status with an ST value means a device error (-5). A missing one means lost
        // communication (-6).
        if (((result = checkStatusForPrinting(DevicePhase.DevicePhasePrinting))) != 0) {
            int errorResult;
            if (_LWStatus != null && (_LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                LWPrintLogger.d("PrintController.executePrint", "checkStatusForPrinting error: " + result);
                if (!(isResumeJobStatus(-5))) {
                    if (notifyAbort) {
                        notifyAbortPrintJob(-5, result);
                    }
                }
                errorResult = -5;
            } else {
                if (!(isResumeJobStatus(-6))) {
                    if (notifyAbort) {
                        notifyAbortPrintJob(-6, 0);
                    }
                }
                errorResult = -6;
            }
            done(errorResult, result);
            return errorResult;
        }

        // clear printingpage
        _printingPage = 0;

        // beginJob must come before getNumberOfPages. Every later exit goes through done(), which
        // calls endJob.
        _drawCallback.beginJob();
        int pages = _drawCallback.getNumberOfPages();

        // With zero pages, the job ends through done() and returns comErrorStatus, which is 0 at
        // this point.
        if (pages == 0) {
            LWPrintLogger.w("PrintController.executePrint", "pages=" + pages);
            done(comErrorStatus, result);
            return comErrorStatus;
        }

        // The job setup command is built by CommandFilter into a 1024-byte buffer, and only its
        // returned length is sent.
        if (!sendJobEnvironmentCommand()) {
            LWPrintLogger.d("PrintController.executePrint", "send(Environment) communication error error");
            if (!(isResumeJobStatus(-6))) {
                if (notifyAbort) {
                    notifyAbortPrintJob(-6, result);
                }
            }
            done(-6, result);
            return -6;
        }

        // status request on
        if (!_accessManager.setRequestStatus()) {
            LWPrintLogger.d("PrintController.executePrint", "Request status command error");
            if (!(isResumeJobStatus(-6))) {
                if (notifyAbort) {
                    notifyAbortPrintJob(-6, result);
                }
            }
            done(-6, result);
            return -6;
        }

        int pageDotWidth;
        int pageHeight;

        //
        // Print loop
        //
        for (_copies = _resumeCopiesNumber; _copies < _copiesParam; ++_copies) {
            LWPrintLogger.d("PrintController.executePrint", "Print loop copies: " + _copies);

            for (_pageNumber = _resumePageNumber; _pageNumber <= pages; ++_pageNumber) {
                LWPrintLogger.d("PrintController.executePrint", "Print loop page No. " + _pageNumber);
                // set jobProgress
                _jobProgress = 0.f;
                try {
                    // If beginPage throws, the job ends through done() with comErrorStatus and no
                    // abort callback.
                    _drawCallback.beginPage(_pageNumber);
                } catch (Exception ex) {
                    LWPrintLogger.w("PrintController.executePrint", "Print SDK error! Illegal form data.", ex);
                    done(comErrorStatus, result);
                    return comErrorStatus;
                }

                // pageDotWidth, the content width, is the number of raster rows; pageHeight, the
                // content height, is the number of bits in each row. A width of 2500 gives bands
                // of 1024, 1024 and 452 rows; a width of 300 gives a single band of 300.
                int pageBandSize = PRINT_CONTROLLER_BANDING_SIZE;
                pageDotWidth = getImageHeight(_pageNumber);
                pageHeight = getImageWidth(_pageNumber);
                if (PRINT_CONTROLLER_BANDING_SIZE > pageDotWidth) {
                    pageBandSize = pageDotWidth;
                }
                if (pageDotWidth <= 0 || pageHeight <= 0) {
                    LWPrintLogger.d("PrintController.executePrint", "Print SDK error! Illegal form data.");
                    done(comErrorStatus, result);
                    return comErrorStatus;
                }

                // The page setup command carries the row count, the row bit width and the content
                // margin for this page.
                if (!sendPageEnvironmentCommand(pageDotWidth, pageHeight, getContentMargin(_pageNumber))) {
                    LWPrintLogger.d("PrintController.executePrint", "send(Environment) communication error error");
                    if (!(isResumeJobStatus(-6))) {
                        if (notifyAbort) {
                            notifyAbortPrintJob(-6, result);
                        }
                    }
                    done(-6, result);
                    return -6;
                }

                // This is the share of the page that one full band adds to progress: 1024/2500 is
                // about 0.41. The short last band still adds a full step, and the clamp below
                // keeps progress at or below 1.
                float stepValue = (float) pageBandSize / pageDotWidth;
                for (int startY = 0; startY < pageDotWidth; startY += pageBandSize) {

                    // The last band is cut to the rows that are left.
                    if (startY + pageBandSize > pageDotWidth) {
                        pageBandSize = pageDotWidth - startY;
                    }

                    LWPrintLogger.d("PrintController.executePrint", "banding loop row: " + startY + ", rowCount: " + pageBandSize + ", width: " + pageDotWidth + ", step: " + Float.toString(stepValue) + ", _jobProgress: " + Float.toString(_jobProgress));

                    // convert to monochrome bitmap
                    byte[] byteData = getImageData(_pageNumber, startY, pageBandSize);
                    // A null band happens only when the row count or content height is not
                    // positive; the job then ends without an abort callback.
                    if (byteData == null) {
                        done(comErrorStatus, result);
                        return comErrorStatus;
                    }

                    // Bytes per raster row, rounded up: 100 bits need 13 bytes. Each row also gets
                    // the 8-byte header from makeRasterCommand, so 100 bits over 1024 rows need
                    // (13+8)*1024 = 21504 bytes.
                    int rasterWidth = (pageHeight + 7) / 8;
                    int totalBytes = (rasterWidth + 8) * pageBandSize;// (ラスタ1行のバイト数 + ESC . 0 0 0 1 nL nH) * 行数
                    ByteBuffer rasterData = ByteBuffer.allocate(totalBytes);
                    // rowData takes one luminance byte per dot; rasterBuffer gets the packed bits
                    // for one row.
                    byte[] rowData = new byte[pageHeight];
                    byte[] rasterBuffer = new byte[rasterWidth];

                    // convert to raster image
                    int row = 0;
                    while (row < pageBandSize) {
                        // The band data is stored row by row, pageHeight bytes per row, so row r
                        // starts at offset r*pageHeight.
                        System.arraycopy(byteData, row * pageHeight, rowData, 0, pageHeight);

                        // A conversion failure reports abort -4 without checking
                        // isResumeJobStatus, so it is never turned into a suspension.
                        int convertResult = _commandFilter.convertBitmapToRaster(pageHeight, 1, rowData, rasterBuffer);
                        if (convertResult != 0) {
                            LWPrintLogger.d("PrintController.executePrint", "banding loop rasterData bitmapToRaster error.");
                            if (notifyAbort) {
                                notifyAbortPrintJob(-4, result);
                            }
                            done(-4, result);
                            return -4;
                        }
                        // The header encodes this row's bit width and goes right before the row's
                        // packed bytes.
                        byte[] convertedRaster = makeRasterCommand(pageHeight);// ESC . 0 0 0 1 nL nH
                        rasterData.put(convertedRaster);
                        rasterData.put(rasterBuffer);
                        ++row;
                    }

                    // Only the filled part of the buffer, up to its position, is sent for the
                    // whole band at once.
                    if (!_connection.send(rasterData.array(), rasterData.position(), true)) {
                        if (!isResumeJobStatus(-6)) {
                            LWPrintLogger.d("PrintController.executePrint", "send(raster) communication error");
                            if (notifyAbort) {
                                notifyAbortPrintJob(-6, result);
                            }
                        }
                        done(-6, result);
                        return -6;
                    }
                    // These model numbers get a half-second pause after every band before status
                    // is checked.
                    if (_modelNumber == 1001
                            || _modelNumber == 1101
                            || _modelNumber == 1201
                            || _modelNumber == 1301
                            || _modelNumber == 1400
                            || _modelNumber == 10000) {
                        // sleepが必要な機種
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }

                    // check status
                    if ((result = checkStatusForPrinting(DevicePhase.DevicePhasePrintProcessing)) != 0) {
                        // Status is checked after every band, in the processing phase, so an error
                        // stops the job mid-page with -5, or -6 if the status was lost.
                        if (_LWStatus != null && (_LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                            LWPrintLogger.d("PrintController.executePrint", "checkStatusForPrinting error: " + result);
                            if (!(isResumeJobStatus(-5))) {
                                if (notifyAbort) {
                                    notifyAbortPrintJob(-5, result);
                                }
                            }
                            done(-5, result);
                            return -5;
                        } else {
                            if (!(isResumeJobStatus(-6))) {
                                if (notifyAbort) {
                                    notifyAbortPrintJob(-6, 0);
                                }
                            }
                            done(-6, result);
                            return -6;
                        }
                    }

                    // set jobProgress
                    _jobProgress = Math.min(_jobProgress + stepValue, 1.0f);
                    LWPrintLogger.d("PrintController.executePrint", "_jobProgress=" + _jobProgress + ", step=" + stepValue);

                    // printed is set once at least one band has been sent and checked. A cancel
                    // ends the banding loop after the current band.
                    printed = true;
                    if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                        break;
                    }
                }

                // A cancel leaves the page loop before endPage and the form feed, so the cancelled
                // page is not closed here.
                if (result != 0 || _accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    break;
                }

                _drawCallback.endPage();

                LWPrintLogger.d("PrintController.executePrint", "Form Feed");
                // A single form-feed byte closes each page after all its bands are sent.
                byte[] buf = {(byte) 0x0C};
                if (!_connection.send(buf, 1)) {
                    LWPrintLogger.d("PrintController.executePrint", "send(FF) communication error error");
                    if (!(isResumeJobStatus(-6))) {
                        if (notifyAbort) {
                            notifyAbortPrintJob(-6, result);
                        }
                    }
                    done(-6, result);
                    return -6;
                }
            }

            // A cancel ends the copy loop. Otherwise the next copy starts at page 1.
            if (0 == result) {
                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    break;
                }
                _resumePageNumber = 1;
                continue;
            }

            // Over Bluetooth a nonzero result aborts with -5 and ends the job. Other links leave
            // the loops and go on to the end check.
            LWPrintLogger.d("PrintController.executePrint", "cover error hook. CS=" + comErrorStatus + " / DS=" + result);
            if (isBlueToothConnection()) {
                if (notifyAbort) {
                    notifyAbortPrintJob(-5, result);
                }
                done(comErrorStatus, result);
                return comErrorStatus;
            }
            break;
        }

        // The counters are set to the last copy and page, so that during the end phase
        // getPageNumberOfPrinting reports the last page. For levels other than 3 and 4, 2 copies
        // of 3 pages give 1*3+3 = 6.
        _copies = _copiesParam - 1;
        _pageNumber = pages;

        // If no band was sent, for example after an early cancel, the job ends without the
        // end-page command.
        if (!printed) {
            done(comErrorStatus, result);
            return comErrorStatus;
        }

        LWPrintLogger.d("PrintController.executePrint", "Print End check");
        // Phase 3 then the end-page command, unless cancelled. checkStatusForAfterPrint then waits
        // for the printer and handles the cancel reset itself.
        notifyChangePrintJobPhase(3);
        if (comErrorStatus == 0) {
            if (!_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                if (!_connection.send(OPERATION_SEND_PRINT_END, OPERATION_SEND_PRINT_END.length)) {
                    LWPrintLogger.d("PrintController.executePrint", "send(Print End) communication error error");
                    if (!(isResumeJobStatus(-6))) {
                        if (notifyAbort) {
                            notifyAbortPrintJob(-6, result);
                        }
                    }
                    done(-6, result);
                    return -6;
                }
            }
            // Print end command
            result = checkStatusForAfterPrint(DevicePhase.DevicePhasePrinting);

            // A device error here reports abort -5 but leaves the return value at 0. doPrint still
            // sees the error through the ER entry of _LWStatus. Only a lost status changes the
            // return value, to -6.
            if (result != 0 && !isResumeJobStatus(comErrorStatus)) {
                if (_LWStatus != null && (_LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                    LWPrintLogger.d("PrintController.executePrint", "checkStatusForAfterPrint error");
                    if (notifyAbort) {
                        notifyAbortPrintJob(-5, result);
                    }
                } else {
                    if (!(isResumeJobStatus(-6))) {
                        if (notifyAbort) {
                            notifyAbortPrintJob(-6, 0);
                        }
                    }
                    comErrorStatus = -6;
                }
            }
        }

        done(comErrorStatus, result);
        return comErrorStatus;
    }

    /**
     * The margin comes from the draw callback and goes into each page setup command.
     */
    private int getContentMargin(int pageNumber) {
        return _drawCallback.getContentMarginForPage(pageNumber);
    }

    /**
     * Without a source bitmap, the band is drawn fresh through the draw callback's drawContent.
     */
    private byte[] getImageData(final int pageNumber, final int startY, final int rowCount) {
        return getImageData(pageNumber, startY, rowCount, null);
    }

    /**
     * Renders rows startY to startY+rowCount of the page, rotated a quarter turn, and returns one
     * luminance byte per pixel, row by row. The bitmap is as wide as the content height. A content
     * point (x, y) lands in column width-y and row x-startY, so with startY 1024, content x 1030
     * lands in row 6.
     */
    private byte[] getImageData(final int pageNumber, final int startY, final int rowCount, Bitmap src) {
        int width = getImageWidth(pageNumber);
        if (width <= 0 || rowCount <= 0) {
            return null;
        }

        Bitmap bitmap;
        if (src == null) {
            bitmap = Bitmap.createBitmap(width, rowCount, Bitmap.Config.ARGB_8888);
        } else {
            // A source bitmap is copied and used as it is, with no white fill and no drawing. Its
            // own width replaces the content height, while rowCount still comes from the argument.
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            width = bitmap.getWidth();
        }

        Canvas canvas = new Canvas(bitmap);

        Matrix m = new Matrix();
        m.postRotate(90);
        m.postTranslate(width, -startY);
        canvas.concat(m);

        if (src == null) {
            // 白色に設定
            canvas.drawColor(0xffffffff);
        }

        // Binarizer settings are set before drawContent runs. The speed value is cast straight to
        // Integer, which holds because doPrint always writes it back as an Integer. Speed 1
        // selects low speed.
        if (LWPrintBitmapBinarizer.useDefaultTable) {
            LWPrintBitmapBinarizer.setModelNumber(_modelNumber);
            int lowSpeed = ((Integer) _printParam.get("ParameterKeyPrintSpeed"));
            LWPrintBitmapBinarizer.isLowSpeed = (lowSpeed == 1);
        }

        if (src == null) {
            _drawCallback.drawContent(canvas, pageNumber);
        }

        // Alpha is ignored. Each pixel becomes 0.299R + 0.587G + 0.114B, cut to a byte: pure red
        // gives 76, and white gives 255, stored as the byte -1.
        int imageSize = width * rowCount;
        byte[] byteData = new byte[imageSize];

        int[] pixels = new int[width * rowCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, rowCount);

        for (int i = 0; i < imageSize; i++) {
            int red = 0xFF & (pixels[i] >> 16);
            int green = 0xFF & (pixels[i] >> 8);
            int blue = 0xFF & (pixels[i] >> 0);

            // convert to monochrome
            float leuminance = 0.299f * (float) red + 0.587f * (float) green + 0.114f * (float) blue;
            byteData[i] = (byte) leuminance;
        }

        return byteData;
    }

    /**
     * Returns the draw callback's content width; executePrint uses it as the number of raster
     * rows, and previews use it as the bitmap width.
     */
    private int getImageHeight(int pageNumber) {
        return _drawCallback.getContentWidthForPage(pageNumber);
    }

    /**
     * Returns the draw callback's content height. It is used as the bits per raster row and as the
     * band bitmap width.
     */
    private int getImageWidth(int pageNumber) {
        return _drawCallback.getContentHeightForPage(pageNumber);
    }

    /**
     * Returns the preview height, which becomes the preview bitmap's height.
     */
    private int getImageWidthForPreview(int pageNumber) {
        return _drawCallback.getPreviewHeightForPage(pageNumber);
    }

    /**
     * Turns status requests on, then polls every 200 ms until the printer reports idle or
     * STATUS_WAIT_TIMEOUT passes; a timeout ends the wait with no error. If status requests cannot
     * be turned on, it returns at once.
     */
    private void idleWait() {
        LWPrintLogger.d(TAG, "idleWait...");
        if (!_accessManager.setRequestStatus()) {
            LWPrintLogger.d(TAG, "idleWait command error");
        } else {
            Map<String, Integer> statusMap = null;
            long start = System.currentTimeMillis();
            do {
                statusMap = _accessManager.getPrinterStatus();
                if (statusMap != null && statusMap.containsKey(LabelWriterStatusKeyStatus) && statusMap.get(LabelWriterStatusKeyStatus) != null) {
                    if (statusMap.get(LabelWriterStatusKeyStatus) == PrintCoreStatus.PrintCoreStatusIdle.getIntValue()) {
                        return;
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            } while ((System.currentTimeMillis() - start) <= STATUS_WAIT_TIMEOUT);
            LWPrintLogger.d(TAG, "idleWait done");
        }
    }

    /**
     * Bluetooth is detected only by the class of the current connection. It decides whether done()
     * saves a resume position and how executePrint handles an error after the loops.
     */
    private boolean isBlueToothConnection() {
        LWPrintLogger.d("PrintController.isBlueToothConnection", "_connection = " + _connection.getClass().getSimpleName());
        LWPrintLogger.d("PrintController.isBlueToothConnection", "_accessManager = " + _accessManager.getClass().getSimpleName());
        boolean isBlueTooth = _connection instanceof DeviceConnectionBluetooth;
        LWPrintLogger.d("PrintController.isBlueToothConnection", "isBlueTooth = " + isBlueTooth);
        return isBlueTooth;
    }

    /**
     * Decides between suspending and aborting. It returns false after a cancel or when the product
     * lacks resume support. -6 is always resumable, and other statuses are resumable only when the
     * stored "Operation" value equals the reprint mode.
     */
    private boolean isResumeJobStatus(int status) {
        if (_cancelRequest) {
            // ユーザにキャンセルされた場合はエラー停止しない
            return false;
        }

        if (!_resumeJobSupport) {
            return false;
        }
        boolean isReprint = false;
        if (_LWStatus != null && _LWStatus.containsKey(LabelWriterStatusKeyOperationStatus) && _LWStatus.get(LabelWriterStatusKeyOperationStatus) != null && (_LWStatus.get(LabelWriterStatusKeyOperationStatus) == OperationMode.OperationModeReprint.getValue())) {
            isReprint = true;
        }

        if (status != -6) {
            return isReprint;
        } else {
            return true;
        }
    }

    /**
     * Builds the 8-byte row header with the bit width as two bytes, low byte first: 300 bits gives
     * 0x2C then 0x01.
     */
    private byte[] makeRasterCommand(int bitWidth) {
        byte[] cmdRaster = {0x1B, 0x2E, 0x00, 0x00, 0x00, 0x01, (byte) (bitWidth & 0xFF), (byte) ((bitWidth >> 8) & 0xFF)};
        return cmdRaster;
    }

    /**
     * Callbacks are only queued, and only when a delegate is set, so they run later on the
     * executor thread while the worker goes on.
     */
    private void notifyAbortPrintJob(int status, int errorStatus) {
        if (delegate != null) {
            executorService.execute(new AbortPrintJobTask(status, errorStatus));
        }
    }

    private void notifyAbortTapeFeedJob(int status, int error) {
        if (delegate != null) {
            executorService.execute(new AbortTapeFeedJobPhaseTask(status, error));
        }
    }

    /**
     * The phase is stored even without a delegate, because cancelPrint checks the feed phase.
     */
    private void notifyChangePrintJobPhase(int phase) {
        _printJobPhase = phase;
        if(delegate != null) {
            executorService.execute(new ChangePrintJobPhaseTask(phase));
        }
    }

    private void notifyChangeTapeFeedJobPhase(int phase) {
        _feedJobPhase = phase;
        if(delegate != null) {
            executorService.execute(new ChangeTapeFeedJobPhaseTask(phase));
        }
    }

    /**
     * Tape width questions go to the separate tape width delegate. If it is not set, nothing is
     * queued, yet waitForTapeWidthConfirm still waits for resume or cancel.
     */
    private void notifyConfirmTapeWidth(int tapeWidth) {
        if(tapeWidthDelegate != null) {
            executorService.execute(new ConfirmTapeWidthTask(tapeWidth));
        }
    }

    private void notifySuspendPrintJob(int status, int errorStatus) {
        if(delegate != null){
            executorService.execute(new SuspendPrintJobTask(status, errorStatus));
        }
    }

    /**
     * Reads status under a short status-only access. If access is granted but the status is null,
     * the map carries only "Operation" -16. A connection failure gives -6 and any other denial
     * gives -16. Access is released only when it was granted.
     */
    private Map<String, Integer> printerStatusAccess() {
        Map<String, Integer> returnMap;
        DeviceAccessStatus accessResult = _accessManager.requestAccessForStatus();
        if (accessResult == DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
            returnMap = _accessManager.getPrinterStatus();
            if (returnMap == null) {
                returnMap = new HashMap<String, Integer>();
                returnMap.put(LabelWriterStatusKeyOperationStatus, -16);
            }
            _accessManager.releaseAccessForStatus();
        } else {
            returnMap = new HashMap<String, Integer>();

            // 接続失敗は他の端末が使用中として扱う
            if (accessResult == DeviceAccessStatus.DeviceAccessStatusConnectionFailure) {
                returnMap.put(LabelWriterStatusKeyOperationStatus, -6);
            } else {
                returnMap.put(LabelWriterStatusKeyOperationStatus, -16);
            }
        }
        return returnMap;
    }

    /**
     * Resets the printer only when status access is granted, and releases that access afterwards.
     */
    private void resetPrinter() {
        DeviceAccessStatus accessResult = _accessManager.requestAccessForStatus();
        if (accessResult == DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
            _accessManager.resetPrinter();
            _accessManager.releaseAccessForStatus();
        }
    }

    /**
     * Resets through the access manager, then checks the port status in a tight loop with no sleep
     * until it is ready or RESET_PRINTER_TIMEOUT passes. The caller goes on in both cases.
     */
    private void resetPrinterWait() {
        LWPrintLogger.d(TAG, "resetPrinterWait...");
        _accessManager.resetPrinter();
        long start = System.currentTimeMillis();

        while (true) {
            if (_accessManager.getPortStatus()) {
                break;
            }
            if ((System.currentTimeMillis() - start) > RESET_PRINTER_TIMEOUT) {
                break;
            }
        }
        LWPrintLogger.d(TAG, "resetPrinterWait done");
    }

    /**
     * The job setup command is built by the filter into a 1024-byte buffer; the result of the send
     * is returned.
     */
    private boolean sendJobEnvironmentCommand() {
        byte[] buffer = new byte[PRINT_CONTROLLER_BANDING_SIZE];
        int dataSize = _commandFilter.createJobEnvironmentCommand(buffer);
        return _connection.send(buffer, dataSize);
    }

    /**
     * executePrint passes the row count as printHeight and the row bit width as rasterSize, along
     * with the page margin and the command level.
     */
    private boolean sendPageEnvironmentCommand(int printHeight, int rasterSize, int margin) {
        byte[] buffer = new byte[PRINT_CONTROLLER_BANDING_SIZE];
        int dataSize = _commandFilter.createPageEnvironmentCommand(buffer, printHeight, rasterSize, margin, _commandLevel);
        return _connection.send(buffer, dataSize);
    }

    /**
     * Checks every 100 ms and stops when the fetch flag clears or WAIT_FOR_STATUS_PROCESS_TIMEOUT
     * passes.
     */
    private void waitForStatusProcess() {
        long start = System.currentTimeMillis();
        // ステータス取得処理中ならば終わるまで（またはタイムアウトまで）待機する
        while (_statusFetching && ((System.currentTimeMillis() - start) <= WAIT_FOR_STATUS_PROCESS_TIMEOUT)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Turns the printer's TW code into a tape width code through the filter, asks the tape width
     * delegate and waits every 200 ms. It returns true only on resume; a cancel gives false, and
     * the flag is cleared on the way out.
     */
    private boolean waitForTapeWidthConfirm() {

        _resumeRequest = false;

        // Unboxed straight from the map; checkStatusForBeforePrint has already put 0 in it if the
        // printer sent no width.
        int value = _LWStatus.get(LabelWriterStatusKeyTapeWidth);

        int TapeWidthMmCode = _commandFilter.getTapeWidthFromLWStatusTWCode(value).getIntValue();
        LWPrintLogger.d(TAG, "waitForTapeWidthConfirm: tapeWidth=" + TapeWidthMmCode);

        notifyConfirmTapeWidth(TapeWidthMmCode);

        while (!_cancelRequest && !_resumeRequest) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }

        boolean returnValue = _resumeRequest;
        _resumeRequest = false;
        return returnValue;
    }

    /**
     * Records the current device error as the suspension error, sends the suspend callback with
     * the given status and that error, then waits for the user. It returns true only on resume.
     */
    private boolean waitForUserRequest(int status) {
        _resumeRequest = false;

        int deviceStatusErrorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;
        _lastSuspendJobStatusError = deviceStatusErrorStatus;

        LWPrintLogger.d(TAG, "waitForUserRequest: StatusErrorTapeEnd error. Page : [" + _printingPage + "]");
        notifySuspendPrintJob(status, deviceStatusErrorStatus);
        while (!_cancelRequest && !_resumeRequest) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }

        boolean returnValue = _resumeRequest;
        _resumeRequest = false;
        return returnValue;
    }

    /**
     * During a tape feed a cancel is accepted only while the feed phase is 1. Otherwise the flag
     * is set, and the next doPrint or doTapeFeed clears it.
     */
    public void cancelPrint() {
        if (_feeding) {
            if (_feedJobPhase != 1) {
                return;
            }
        }
        _cancelRequest = true;
    }

    /**
     * Returns at once if a print or feed is running. The busy flags are set on the caller's thread
     * before the background task starts, so a second call is turned away right away. It then
     * checks the parameters and writes defaults back into the caller's map.
     */
    public void doPrint(Map<String, Object> printParam) {

        if (!_printing && !_feeding) {
        } else {
            return;
        }

        _printing = true;
        _accessManager.processing = true;
        _cancelRequest = false;
        _resumeRequest = false;
        _resumeJob = false;

        _printParam = printParam;

        // 値が設定されていない場合は-1が入る
        _copiesParam = -1;

        // Any boxed number is accepted for copies, with fractions cut off: 2.9 becomes 2. Other
        // types leave the -1 set above.
        if (_printParam.containsKey("ParameterKeyCopies")) {
            Object valueObj = _printParam.get("ParameterKeyCopies");
            int value = -1;
            if (valueObj instanceof Integer) {
                value = (Integer) valueObj;
                _copiesParam = value;
            } else if (valueObj instanceof Byte) {
                value = (Byte) valueObj;
                _copiesParam = value;
            } else if (valueObj instanceof Long) {
                value = ((Long) valueObj).intValue();
                _copiesParam = value;
            } else if (valueObj instanceof Short) {
                value = (Short) valueObj;
                _copiesParam = value;
            } else if (valueObj instanceof Float) {
                value = (int) ((Float) valueObj).floatValue();
                _copiesParam = value;
            } else if (valueObj instanceof Double) {
                value = ((Double) valueObj).intValue();
                _copiesParam = value;
            }
        }

        // Missing or out-of-range copies become 1 and are written back as an Integer.
        if (_copiesParam <= 0 || _copiesParam > 99) {
            _copiesParam = 1;
            _printParam.put("ParameterKeyCopies", _copiesParam);
        }

        // The -100 starting value fails the -5 to 5 check, so a missing or non-numeric density is
        // stored as 0.
        int densityCheckValue = -100;
        if (_printParam.containsKey("ParameterKeyDensity")) {
            Object valueObj = _printParam.get("ParameterKeyDensity");
            if (valueObj instanceof Integer) {
                densityCheckValue = (Integer) valueObj;
            } else if (valueObj instanceof Byte) {
                densityCheckValue = ((Byte) valueObj).intValue();
            } else if (valueObj instanceof Long) {
                densityCheckValue = ((Long) valueObj).intValue();
            } else if (valueObj instanceof Short) {
                densityCheckValue = ((Short) valueObj).intValue();
            } else if (valueObj instanceof Float) {
                densityCheckValue = ((Float) valueObj).intValue();
            } else if (valueObj instanceof Double) {
                densityCheckValue = ((Double) valueObj).intValue();
            }
        }

        if (densityCheckValue < -5 || densityCheckValue > 5) {
            _printParam.put("ParameterKeyDensity", 0);
        }

        // Tape cut must be 0 to 2; anything else, including a missing value, becomes 0.
        int tapeCutCheckValue = -1;
        if (_printParam.containsKey("ParameterKeyTapeCut")) {
            Object valueObj = _printParam.get("ParameterKeyTapeCut");
            if (valueObj instanceof Integer) {
                tapeCutCheckValue = (Integer) valueObj;
            } else if (valueObj instanceof Byte) {
                tapeCutCheckValue = ((Byte) valueObj).intValue();
            } else if (valueObj instanceof Long) {
                tapeCutCheckValue = ((Long) valueObj).intValue();
            } else if (valueObj instanceof Short) {
                tapeCutCheckValue = ((Short) valueObj).intValue();
            } else if (valueObj instanceof Float) {
                tapeCutCheckValue = ((Float) valueObj).intValue();
            } else if (valueObj instanceof Double) {
                tapeCutCheckValue = ((Double) valueObj).intValue();
            }
        }

        if (tapeCutCheckValue < 0 || tapeCutCheckValue > 2) {
            _printParam.put("ParameterKeyTapeCut", 0);
        }

        // Half cut takes an Integer 0 or 1 or a Boolean. A missing or invalid value is stored as
        // Boolean true.
        int halfCutCheckValue = -1;
        if (_printParam.containsKey("ParameterKeyHalfCut")) {
            Object valueObj = _printParam.get("ParameterKeyHalfCut");

            if (valueObj instanceof Integer) {
                halfCutCheckValue = (Integer) valueObj;
            } else if (valueObj instanceof Boolean) {
                halfCutCheckValue = (Boolean) valueObj ? 1 : 0;
            }
        }

        if (halfCutCheckValue < 0 || halfCutCheckValue > 1) {
            _printParam.put("ParameterKeyHalfCut", true);
        }

        // Print speed is always written back as an Integer, 0 to 2, with 0 for invalid input.
        // getImageData relies on that when it casts the value.
        int pringSpeedCheckValue = -1;
        if (_printParam.containsKey("ParameterKeyPrintSpeed")) {
            Object valueObj = _printParam.get("ParameterKeyPrintSpeed");

            if (valueObj instanceof Integer) {
                pringSpeedCheckValue = (Integer) valueObj;
            } else if (valueObj instanceof Boolean) {//for backward compatibility
                pringSpeedCheckValue = (Boolean) valueObj ? 1 : 0;
            }
        }

        if (pringSpeedCheckValue < 0 || pringSpeedCheckValue > 2) {
            _printParam.put("ParameterKeyPrintSpeed", 0);
        } else {
            _printParam.put("ParameterKeyPrintSpeed", pringSpeedCheckValue);
        }

        // Only an Integer from 1 to 12 is kept; anything else becomes 5.
        int tapewidthCheckValue = -1;
        if (_printParam.containsKey("ParameterKeyTapeWidth")) {
            // tapewidth値の精査
            Object valueObj = _printParam.get("ParameterKeyTapeWidth");
            if (valueObj instanceof Integer) {
                tapewidthCheckValue = (Integer) valueObj;
            }
        }
        if (tapewidthCheckValue < 1 || tapewidthCheckValue > 12) {
            _printParam.put("ParameterKeyTapeWidth", 5);
        }

        // A missing or invalid value is stored as Boolean false, so no tape width confirmation is
        // asked for.
        int checkTWConfirm = -1;
        if (_printParam.containsKey("ParameterKeyTapeWidthConfirmationRequired")) {
            Object valueObj = _printParam.get("ParameterKeyTapeWidthConfirmationRequired");
            if (valueObj instanceof Integer) {
                checkTWConfirm = (Integer) valueObj;
            } else if (valueObj instanceof Boolean) {//for backward compatibility
                checkTWConfirm = (Boolean) valueObj ? 1 : 0;
            }
        }
        if (checkTWConfirm < 0 || checkTWConfirm > 1) {
            _printParam.put("ParameterKeyTapeWidthConfirmationRequired", false);
        }

        // A missing or invalid priority setting becomes Boolean false.
        int priorityPrintSetting = -1;
        if (_printParam.containsKey("ParameterKeyPriorityPrintSetting")) {
            Object valueObj = _printParam.get("ParameterKeyPriorityPrintSetting");
            if (valueObj instanceof Integer) {
                priorityPrintSetting = (Integer) valueObj;
            } else if (valueObj instanceof Boolean) {
                priorityPrintSetting = (boolean) valueObj ? 1 : 0;
            }
        }

        if (priorityPrintSetting < 0 || priorityPrintSetting > 1) {
            _printParam.put("ParameterKeyPriorityPrintSetting", false);
        }

        // A missing or invalid continuous half cut setting becomes Boolean false.
        int checkHalfCutContinuous = -1;
        if (_printParam.containsKey("ParameterKeyHalfCutContinuous")) {
            Object valueObj = _printParam.get("ParameterKeyHalfCutContinuous");
            if (valueObj instanceof Integer) {
                checkHalfCutContinuous = (Integer) valueObj;
            } else if (valueObj instanceof Boolean) {
                checkHalfCutContinuous = (boolean) valueObj ? 1 : 0;
            }
        }
        if (checkHalfCutContinuous < 0 || checkHalfCutContinuous > 1) {
            _printParam.put("ParameterKeyHalfCutContinuous", false);
        }

        // Bit 0 marks Barcode1D and bit 1 Barcode2D, so a set with both gives 3.
        int objectType = 0;
        if (_objectType.contains(LWPrintObjectType.Barcode1D)) {
            objectType |= 0x1;
        }
        if (_objectType.contains(LWPrintObjectType.Barcode2D)) {
            objectType |= 0x2;
        }
        _printParam.put(CommandFilterParameterKeyObjectType, objectType);

        // The job runs in doInBackground on a worker thread. onPostExecute runs on the main
        // thread, so the busy flags stay set until the result has been delivered there.
        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                // All job counters start fresh, so the first attempt prints from copy 0, page 1.
                _printing = true;
                _cancelRequest = false;
                _resumeRequest = false;
                _resumeJob = false;
                _jobProgress = 0.f;
                _pageNumber = 0;
                _resumePageNumber = 1;
                _resumeCopiesNumber = 0;
                _totalPrintingPage = 0;
                _printingPage = 0;
                _printStart = false;
                boolean isResume = false;
                int connectionStatus;
                // Abort callbacks are sent only on the first attempt. A job counts as done only
                // when the device error is 0 and executePrint returned 0. Otherwise, once
                // resumable or already resumed, the job suspends, and a resume retries from the
                // position saved by done().
                while (true) {
                    connectionStatus = executePrint(!isResume);
                    LWPrintLogger.d("PrintController.doPrint", "connectionStatus: " + connectionStatus);

                    // With no status at all, the job ends without a suspension.
                    if (_LWStatus == null) {
                        LWPrintLogger.d("PrintController.doPrint", "Printer status is null.");
                        break;
                    }
                    int deviceStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;

                    LWPrintLogger.d("PrintController.doPrint", "deviceStatus: " + deviceStatus);

                    if (!((deviceStatus == 0) && (connectionStatus == 0))) {
                        if (isResume || isResumeJobStatus(connectionStatus)) {
                            _resumeJob = true;
                            LWPrintLogger.d("PrintController.doPrint", "isResumeJobStatus: true");

                            if (waitForUserRequest(connectionStatus)) {
                                LWPrintLogger.d("PrintController.doPrint", "waitForUserRequest: true, _totalPrintingPage: " + _totalPrintingPage + ", _resumeCopiesNumber: " + _resumeCopiesNumber + ", _resumePageNumber: " + _resumePageNumber);
                                isResume = true;
                                _printingPage = 0; // resume前に設定された値を消す
                                _printStart = false;
                                continue;
                            } else {
                                LWPrintLogger.d("PrintController.doPrint", "waitForUserRequest: false");
                            }
                        } else {
                            LWPrintLogger.d("PrintController.doPrint", "isResumeJobStatus: false");
                        }
                    }
                    break;
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // The draw callback is dropped when the job ends, so a new one must be set before
                // the next print or preview.
                _drawCallback = null;
                _printing = false;
                _accessManager.processing = false;
                notifyChangePrintJobPhase(4);
            }
        }.execute(printParam);
    }

    /**
     * Kind 0 sends a plain feed; any other value sends the feed and cut sequence. The same status
     * checks, access, open and reset steps as a print run once each, with no waiting, suspending
     * or resuming.
     */
    public void doTapeFeed(final int kind) {
        if (!_printing && !_feeding) {
        } else {
            return;
        }
        _feeding = true;
        _accessManager.processing = true;
        _cancelRequest = false;

        new AsyncTask<Integer, Object, Object>() {
            @Override
            public Object doInBackground(Integer... kinds) {
                _feeding = true;
                _cancelRequest = false;

                int kindValue = kinds[0];
                notifyChangeTapeFeedJobPhase(1);
                _connection.printProcessing = true;
                int deviceStatus = 0;

                DemandOperation demandOperation = DemandOperation.DemandOperationTapeFeed;
                int comErrorStatus = 0;
                int result = 0;

                // status check
                result = checkStatusForBeforePrint(demandOperation);
                LWPrintLogger.d("PrintController.doTapeFeed", "device status: " + result);
                if (result != 0) {
                    comErrorStatus = -6;
                    _feeding = false;
                    _accessManager.processing = false;
                    if (_LWStatus != null && (_LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                        // error
                        _connection.compulsionClose();
                        comErrorStatus = -5;
                        notifyAbortTapeFeedJob(comErrorStatus, result);
                    } else {
                        _connection.compulsionClose();
                        if (result == -6) {
                            notifyAbortTapeFeedJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), result);
                        } else {
                            notifyAbortTapeFeedJob(comErrorStatus, deviceStatus);
                        }
                    }
                    notifyChangeTapeFeedJobPhase(4);
                    return null;
                }

                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    _connection.compulsionClose();
                    notifyChangeTapeFeedJobPhase(4);
                    _feeding = false;
                    _accessManager.processing = false;
                    return null;
                }

                // Access is tried once. On failure the occupation-phase mode is reported as the
                // device status, with communication status 0.
                if (_accessManager.requestAccess() != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
                    LWPrintLogger.d("PrintController.doTapeFeed", "DeviceAccessStatusConnectionFailure");

                    int printStatus = _LWStatus.containsKey(LabelWriterStatusKeyStatus) ? _LWStatus.get(LabelWriterStatusKeyStatus) : 0;
                    int errorStatus = _LWStatus.containsKey(LabelWriterStatusKeyError) ? _LWStatus.get(LabelWriterStatusKeyError) : 0;

                    PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
                    if (model == null) {
                        model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
                    } else {
                        model = PrintCoreModelNumber.valueOf(_modelNumber);
                    }
                    OperationMode mode = _commandFilter.getOperationFromStatus(demandOperation, DevicePhase.DevicePhaseOccupation, PrintCoreStatus.valueOf(printStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);
                    comErrorStatus = mode.getValue();
                    _LWStatus.put(LabelWriterStatusKeyOperationStatus, comErrorStatus);

                    notifyAbortTapeFeedJob(0, comErrorStatus);
                    _feeding = false;
                    _accessManager.processing = false;
                    _connection.compulsionClose();
                    notifyChangeTapeFeedJobPhase(4);
                    return null;
                }

                // A failed open reports -1 and clears the busy flags without closeDevice, because
                // nothing was opened.
                if (!_connection.open()) {
                    LWPrintLogger.d("PrintController.doTapeFeed", "Device Connection open error");
                    _connection.compulsionClose();
                    _accessManager.releaseAccess();
                    comErrorStatus = -1;
                    notifyAbortTapeFeedJob(comErrorStatus, result);
                    notifyChangeTapeFeedJobPhase(4);
                    _feeding = false;
                    _accessManager.processing = false;
                    return null;
                }

                // After the connection is open, a cancel goes through closeDevice, so the status
                // request and the access are released.
                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    closeDevice(result);
                    return null;
                }

                notifyChangeTapeFeedJobPhase(2);

                // The printer is reset before status requests are turned on, as in the print path.
                resetPrinterWait();

                // status request on
                if (!_accessManager.setRequestStatus()) {
                    LWPrintLogger.d("PrintController.doTapeFeed", "Request status command error");
                    comErrorStatus = -6;
                    notifyAbortTapeFeedJob(comErrorStatus, result);
                    closeDevice(result);
                    return null;
                }

                DevicePhase phase = DevicePhase.DevicePhaseTapeFeeding;
                // The status is judged in the feeding phase, so CommandFilter checks it for a tape
                // feed instead of a print.
                result = checkStatusForPrinting(phase);
                LWPrintLogger.d("PrintController.doTapeFeed", "device status: " + result);
                if (result == 0) {
                    if (kindValue == 0) {
                        LWPrintLogger.d("PrintController.doTapeFeed", "Execute tape feed");
                        if (!_connection.send(OPERATION_SEND, OPERATION_SEND.length)) {
                            LWPrintLogger.d("PrintController.doTapeFeed", "send communication error error");
                            comErrorStatus = -6;
                            notifyAbortTapeFeedJob(comErrorStatus, result);
                            notifyChangeTapeFeedJobPhase(4);
                            _feeding = false;
                            _accessManager.processing = false;
                            _connection.compulsionClose();
                            return null;
                        }
                    } else {
                        LWPrintLogger.d("PrintController.doTapeFeed", "Execute tape cut");
                        if (!_connection.send(OPERATION_SEND_AND_CUT, OPERATION_SEND_AND_CUT.length)) {
                            LWPrintLogger.d("PrintController.doTapeFeed", "send communication error error");
                            comErrorStatus = -6;
                            notifyAbortTapeFeedJob(comErrorStatus, result);
                            notifyChangeTapeFeedJobPhase(4);
                            _feeding = false;
                            _accessManager.processing = false;
                            _connection.compulsionClose();
                            return null;
                        }
                    }

                    // status check
                    if ((result = checkStatusForAfterPrint(phase)) != 0) {
                        // error
                        if (_LWStatus != null && (_LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                            // A device error after the feed still falls through to closeDevice
                            // with the error as device status, which triggers the idle wait unless
                            // it is 0 or 35.
                            LWPrintLogger.d("PrintController.doTapeFeed", "checkStatusForAfterPrint error");
                            comErrorStatus = -5;
                            notifyAbortTapeFeedJob(comErrorStatus, result);
                        } else {
                            comErrorStatus = -6;
                            notifyAbortTapeFeedJob(comErrorStatus, 0);
                            _feeding = false;
                            _accessManager.processing = false;
                            _connection.compulsionClose();
                            notifyChangeTapeFeedJobPhase(4);
                            return null;
                        }
                    }
                } else {
                    // error
                    if (_LWStatus != null && (_LWStatus.get(LabelWriterStatusKeyStatus) != null)) {
                        // A device error found before sending also goes through closeDevice; only
                        // a lost status closes the connection by force.
                        LWPrintLogger.d("PrintController.doTapeFeed", "checkStatusForFeeding error");
                        comErrorStatus = -5;
                        notifyAbortTapeFeedJob(comErrorStatus, result);
                    } else {
                        LWPrintLogger.d("PrintController.doTapeFeed", "checkStatusForFeeding Communication error");
                        comErrorStatus = -6;
                        notifyAbortTapeFeedJob(comErrorStatus, 0);
                        _feeding = false;
                        _accessManager.processing = false;
                        _connection.compulsionClose();
                        notifyChangeTapeFeedJobPhase(4);
                        return null;
                    }
                }

                closeDevice(result);
                return null;
            }

            // The tape feed version of done(). It resets, waits for idle unless the status is 0 or
            // 35, turns status requests off, closes and releases, sends phase 4, and only then
            // clears the busy flags.
            public void closeDevice(int deviceStatus) {
                resetPrinterWait();

                if (deviceStatus != 0 && deviceStatus != 35) {
                    idleWait();
                }
                if (!_accessManager.resetRequestStatus()) {
                    LWPrintLogger.d("PrintController.doTapeFeed", "Request status command error");
                    notifyAbortTapeFeedJob(-6, deviceStatus);
                }
                _connection.printProcessing = false;
                _connection.close();
                _accessManager.releaseAccess();
                LWPrintLogger.d("PrintController.doTapeFeed", "DeviceAccessStatusDisconnectionSuccess");
                notifyChangeTapeFeedJobPhase(4);
                _accessManager.processing = false;
                _feeding = false;
            }

        }.execute(kind);
    }

    // Status related functions

    public Map<String, Integer> fetchPrinterStatus() {

        // While this flag is set, a print waits before it starts. During a job, the job's own
        // status is returned, waiting up to STATUS_WAIT_TIMEOUT if none has been read yet.
        // Otherwise a fresh status is read and product details are refreshed.
        _statusFetching = true;

        if (_printing || _feeding) {
            // 印刷中は印刷処理で取得したステータスを使用し、取得されるまで（またはタイムアウトまで）待機
            long start = System.currentTimeMillis();
            do {
                // The wait ends on the first status the job stores; an earlier map stays in
                // _LWStatus between jobs, so the loop may end at once.
                if (_LWStatus != null) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while ((System.currentTimeMillis() - start) <= STATUS_WAIT_TIMEOUT);
        } else {
            Map<String, Integer> returnMap = printerStatusAccess();
            _LWStatus = returnMap;

            if (returnMap != null && (returnMap.containsKey(LabelWriterStatusKeyStatus)) && (returnMap.containsKey(LabelWriterStatusKeyError))) {

                int printerStatus = returnMap.get(LabelWriterStatusKeyStatus);
                int errorStatus = returnMap.get(LabelWriterStatusKeyError);

                // Product details are looked up by the "usbmdl" entry and refresh the command
                // level, resume support and model number.
                String productName = _connection.printerInfo.get("usbmdl");
                LWPrintProductInformation productInformation = new LWPrintProductInformation();
                Map<String, String> productResults = productInformation.getInformation(productName);

                if (productResults != null && productResults.size() != 0) {
                    String level = productResults.get("Command Level");
                    if (level != null) {
                        try {
                            _commandLevel = Integer.parseInt(level);
                        } catch (NumberFormatException ex) {
                        }
                    }
                    level = productResults.get("Resume Job");
                    if (level != null) {
                        if ("YES".equals(level)) {
                            _resumeJobSupport = true;
                        } else {
                            _resumeJobSupport = false;
                        }
                    }
                    level = productResults.get("Model Number");
                    if (level != null) {
                        try {
                            _modelNumber = Integer.parseInt(level);
                        } catch (NumberFormatException ex) {
                        }
                    }

                }

                PrintCoreModelNumber model = PrintCoreModelNumber.valueOf(_modelNumber);
                if (model == null) {
                    model = PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
                } else {
                    model = PrintCoreModelNumber.valueOf(_modelNumber);
                }

                // Idle status is judged for the tape width operation, and the mode is stored as
                // "Operation". If ST or ER is missing, only what printerStatusAccess wrote is
                // returned.
                DemandOperation demandOperation = DemandOperation.DemandOperationTapeWidth;
                OperationMode mode = _commandFilter.getOperationFromStatus(demandOperation, DevicePhase.DevicePhaseIdle, PrintCoreStatus.valueOf(printerStatus), PrintCoreDeviceStatus.valueOf(errorStatus), model);
                returnMap.put(LabelWriterStatusKeyOperationStatus, mode.getValue());
            }
        }

        // The flag is cleared before returning. The result may be null if nothing was read during
        // a job within the timeout.
        _statusFetching = false;

        return _LWStatus;
    }

    public int getBatteryType() {
        return _accessManager.getBatteryType();
    }

    public LWPrint getCaller() {
        return lwPrint;
    }

    public LWPrintCallback getDelegate() {
        return delegate;
    }

    /**
     * Returns the stored "Operation" code, or the raw ER value when that code is the reprint mode.
     * A null map or a missing entry gives 0.
     */
    public int getDeviceErrorFromStatus(Map<String, Integer> status) {
        int error = 0;
        if (status != null) {
            if (status.containsKey(LabelWriterStatusKeyOperationStatus) && (status.get(LabelWriterStatusKeyOperationStatus) != null)) {
                error = status.get(LabelWriterStatusKeyOperationStatus);
            }

            if (error == OperationMode.OperationModeReprint.getValue()) {
                if (status.containsKey(LabelWriterStatusKeyError) && (status.get(LabelWriterStatusKeyError) != null)) {
                    error = status.get(LabelWriterStatusKeyError);
                }
            }
        }
        return error;
    }

    public Map<String, String> getDeviceInformation() {
        Map<String, String> returnMap = _accessManager.getDeviceInformation();
        return returnMap;
    }

    public LWPrintDraw getDrawCallback() {
        return _drawCallback;
    }

    /**
     * Returns a 1-based number for the page being printed, or 0 when idle or the page count is 0;
     * it needs a draw callback set while printing. Levels 3 and 4 use the printer's counter: a
     * total of 4 plus 0 gives 5, capped at copies*pages. Other levels use copy index*pages+page:
     * copy 1, page 2 of 3 gives 5.
     */
    public int getPageNumberOfPrinting() {
        if (!_printing) {
            return 0;
        }
        int pages = _drawCallback.getNumberOfPages();
        if ((_commandLevel == 3) || (_commandLevel == 4)) {
            int result = 0;
            synchronized (lock) {
                result = _totalPrintingPage + _printingPage;
            }
            if (pages > 0) {
                int cnt = result;
                ++cnt;
                if (cnt > _copiesParam * pages) {
                    cnt = _copiesParam * pages;
                }
                LWPrintLogger.d(TAG, "getPageNumberOfPrinting(ProductCommandLevel3): return " + cnt + ", _printingPage=" + _printingPage + ", _copiesParam=" + _copiesParam + ", _totalPrintingPage=" + _totalPrintingPage);
                return cnt;
            } else {
                return 0;
            }
        } else {
            int result = _copies * pages + _pageNumber;
            if (pages > 0) {
                LWPrintLogger.d(TAG, "getPageNumberOfPrinting(Other): return " + result);
                return result;
            } else {
                return 0;
            }
        }
    }

    /**
     * -1 asks for the first page.
     */
    public Bitmap getPreviewImage() {
        return getPreviewImage(-1);
    }

    /**
     * A page number below 1 becomes 1, and larger values are passed on unchanged. The binarizer is
     * set to normal speed for previews, and beginJob/endJob wrap the single page.
     */
    public Bitmap getPreviewImage(int pageNumber) {
        int pages = _drawCallback.getNumberOfPages();
        if (pages < 1) {
            return null;
        }

        if (pageNumber < 1) {
            pageNumber = 1;
        }

        if (LWPrintBitmapBinarizer.useDefaultTable) {
            LWPrintBitmapBinarizer.setModelNumber(_modelNumber);
            LWPrintBitmapBinarizer.isLowSpeed = false;
        }

        _drawCallback.beginJob();
        Bitmap returnBitmap = createPreviewImageForPageNumber(pageNumber);

        _drawCallback.endJob();

        return returnBitmap;
    }

    /**
     * One bitmap per page in order. A page whose beginPage throws or whose size is not positive
     * adds null, so indexes stay aligned with page numbers.
     */
    public List<Bitmap> getPreviewImages() {
        int pages = _drawCallback.getNumberOfPages();
        if (pages < 1) {
            return null;
        }
        List<Bitmap> returnBitmaps = new ArrayList<Bitmap>();
        if (LWPrintBitmapBinarizer.useDefaultTable) {
            LWPrintBitmapBinarizer.setModelNumber(_modelNumber);
            LWPrintBitmapBinarizer.isLowSpeed = false;
        }
        _drawCallback.beginJob();
        for (int i = 1; i <= pages; ++i) {
            returnBitmaps.add(createPreviewImageForPageNumber(i));
        }
        _drawCallback.endJob();
        return returnBitmaps;
    }

    public Map<String, String> getPrinterInformation() {
        return _printerInfo;
    }

    public float getProgressOfPrint() {
        return _jobProgress;
    }

    public LWPrintTapeWidthCallback getTapeWidthDelegate() {
        return tapeWidthDelegate;
    }

    public boolean isPrinting() {
        return _printing;
    }

    /**
     * If the saved total already covers every page, it is pulled back by one, so the resumed run
     * reprints the final page. With 2 copies of 3 pages, 6 becomes 5, which gives copy index 1,
     * page 3. It then wakes every wait loop polling the resume flag.
     */
    public void resumeOfPrint() {
        int pages = _drawCallback.getNumberOfPages();
        if (pages > 0) {
            if (_totalPrintingPage >= _copiesParam * pages) {
                _totalPrintingPage = (_copiesParam * pages) - 1;
                LWPrintLogger.d(TAG, "adjust _totalPrintingPage: " + _totalPrintingPage);
                _resumeCopiesNumber = _totalPrintingPage / pages;
                _resumePageNumber = (_totalPrintingPage % pages) + 1;
            }
        }
        _resumeRequest = true;
    }

    public void setBatteryType(int value) {
        _accessManager.setBatteryType(value);
    }

    public void setCaller(LWPrint callerObject) {
        lwPrint = callerObject;
    }

    public void setDelegate(LWPrintCallback callbackObject) {
        delegate = callbackObject;
    }

    public void setDrawCallback(LWPrintDraw callbackObject) {
        _drawCallback = callbackObject;
    }

    /**
     * The set is used as given, and doPrint reads it when it builds the object-type mask.
     */
    public void setObjectType(Set<LWPrintObjectType> objectType) {
        _objectType = objectType;
    }

    /**
     * Does nothing if the same printer is already set: Bluetooth compares name and serial number,
     * Wi-Fi Direct adds the host, and the rest compare name, host, domain and the end of the type.
     * Otherwise it builds a connection chosen from the lowercased type and takes its access
     * manager and printer info. setCaller must come first, because the Wi-Fi path asks the caller
     * for a context.
     */
    public void setPrinterInformation(Map<String, String> dnssdInfo) {
        boolean isBlueTooth = false;
        String type = dnssdInfo.get("type");
        if (_printerInfo != null) {
            // 同じプリンタが既に設定されている場合は何もしない
            if (type != null && type.toLowerCase().indexOf("_pdl-datastream._bluetooth.") != -1) {
                //Bluetoothでの接続
                if (dnssdInfo.get("name").equals(_printerInfo.get("name")) && dnssdInfo.get("Serial Number").equals(_printerInfo.get("Serial Number"))) {
                    return;
                }
            } else if (type != null && type.toLowerCase().indexOf("_pdl-datastream._wifidirect.") != -1) {
                //Wi-Fi Directでの接続
                if (dnssdInfo.get("name").equals(_printerInfo.get("name")) && dnssdInfo.get("host").equals(_printerInfo.get("host")) && dnssdInfo.get("Serial Number").equals(_printerInfo.get("Serial Number"))) {
                    return;
                }
            } else {
                if (dnssdInfo.get("name").equals(_printerInfo.get("name")) && dnssdInfo.get("host").equals(_printerInfo.get("host")) && dnssdInfo.get("domain").equals(_printerInfo.get("domain")) && (type != null && type.endsWith(_printerInfo.get("type")))) {
                    return;
                }
            }
        }

        // The serial number is used only for the log messages below.
        String serialNumber = dnssdInfo.get("Serial Number");

        if (type != null && (type.toLowerCase().indexOf("_pdl-datastream._tcp.") != -1)) {
            LWPrintLogger.d(TAG, "setPrinterInformation: TCP Port9100");
            _connection = new DeviceConnectionPort9100TCP(dnssdInfo);
        } else if (type != null && (type.toLowerCase().indexOf("_pdl-datastream._bluetooth.") != -1)) {
            LWPrintLogger.d(TAG, "setPrinterInformation: Bluetooth");
            isBlueTooth = true;
            _connection = new DeviceConnectionBluetooth(dnssdInfo);
        } else if (type != null && (type.toLowerCase().indexOf("_pdl-datastream._wifidirect.") != -1)) {
            LWPrintLogger.d(TAG, "setPrinterInformation: Wi-Fi Direct");
            _connection = new DeviceConnectionWifiDirect(dnssdInfo);
            LWPrintLogger.d(TAG, "setPrinterInformation: Wi-Fi Direct Group Owner IP=" + dnssdInfo.get("host") + ", MAC address=" + serialNumber);
        } else {
            LWPrintLogger.d(TAG, "setPrinterInformation: offline");
            _connection = new DeviceConnection(dnssdInfo);
        }
        // The access manager belongs to the new connection and starts out not processing.
        _accessManager = _connection.accessManager;
        _accessManager.processing = false;
        _printerInfo = _connection.printerInfo;

        if (isBlueTooth) {
            LWPrintLogger.d(TAG, "setPrinterInformation: MAC address=" + serialNumber);
        } else {
            // Wi-Fi接続のIPアドレスを取得
            WifiManager wifiManager = (WifiManager) lwPrint.getContext().getSystemService("wifi");
            // The phone's own Wi-Fi address is passed to the access manager as the int that
            // WifiInfo.getIpAddress returns.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            _accessManager.ipaddress = wifiInfo.getIpAddress();
            LWPrintLogger.d(TAG, "setPrinterInformation: IP address=" + Formatter.formatIpAddress(wifiInfo.getIpAddress()));
        }

        // Product details are looked up by the "usbmdl" entry, the same way fetchPrinterStatus
        // does it; values that do not parse leave the old ones in place.
        String productName2 = _printerInfo.get("usbmdl");
        LWPrintProductInformation productInformation = new LWPrintProductInformation();
        Map<String, String> productResults = productInformation.getInformation(productName2);
        if (productResults != null && productResults.size() != 0) {
            String level = productResults.get("Command Level");
            if (level != null) {
                try {
                    _commandLevel = Integer.parseInt(level);
                } catch (NumberFormatException ex) {
                }
            }
            level = productResults.get("Resume Job");
            if (level != null) {
                if ("YES".equals(level)) {
                    _resumeJobSupport = true;
                } else {
                    _resumeJobSupport = false;
                }
            }
            level = productResults.get("Model Number");
            LWPrintLogger.d(TAG, "setPrinterInformation: productModelNumber=" + level);
            if (level != null) {
                try {
                    _modelNumber = Integer.parseInt(level);
                } catch (NumberFormatException ex) {
                }
            }
        }
    }

    public void setTapeWidthDelegate(LWPrintTapeWidthCallback tapeWidthCallbackObject) {
        tapeWidthDelegate = tapeWidthCallbackObject;
    }

    /**
     * Each task keeps the values passed when it was queued, but reads delegate and lwPrint only
     * when it runs on the executor thread.
     */
    public class ChangePrintJobPhaseTask implements Runnable {
        private int phase;

        public ChangePrintJobPhaseTask(int aPhase) {
            phase = aPhase;
        }

        @Override
        public void run() {
            delegate.onChangePrintOperationPhase(lwPrint, phase);
        }
    }

    public class AbortPrintJobTask implements Runnable {
        private int errorStatus;
        private int deviceStatus;

        public AbortPrintJobTask(int errStaus,int devStatus) {
            errorStatus = errStaus;
            deviceStatus = devStatus;
        }

        @Override
        public void run() {
            delegate.onAbortPrintOperation(lwPrint, errorStatus, deviceStatus);
        }
    }

    public class SuspendPrintJobTask implements Runnable {
        private int errorStatus;
        private int deviceStatus;

        public SuspendPrintJobTask(int errStaus, int devStatus) {
            errorStatus = errStaus;
            deviceStatus = devStatus;
        }

        @Override
        public void run() {
            delegate.onSuspendPrintOperation(lwPrint, errorStatus, deviceStatus);
        }
    }

    /**
     * This task calls the tape width delegate, not the main delegate; it is queued only when that
     * delegate was set.
     */
    public class ConfirmTapeWidthTask implements Runnable {
        private int tapeWidth;

        public ConfirmTapeWidthTask(int tapeWidth) {
            this.tapeWidth = tapeWidth;
        }

        @Override
        public void run() {
            tapeWidthDelegate.onConfirmTapeWidth(lwPrint, tapeWidth);
        }
    }

    public class ChangeTapeFeedJobPhaseTask implements Runnable {
        private int phase;

        public ChangeTapeFeedJobPhaseTask(int phase) {
            this.phase = phase;
        }

        @Override
        public void run() {
            delegate.onChangeTapeFeedOperationPhase(lwPrint, phase);
        }
    }

    public class AbortTapeFeedJobPhaseTask implements Runnable {
        private int errorStatus;
        private int deviceStatus;

        public AbortTapeFeedJobPhaseTask(int errStaus, int devStatus) {
            errorStatus = errStaus;
            deviceStatus = devStatus;
        }

        @Override
        public void run() {
            delegate.onAbortTapeFeedOperation(lwPrint, errorStatus, deviceStatus);
        }
    }
}
