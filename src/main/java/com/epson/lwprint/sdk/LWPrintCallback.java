package com.epson.lwprint.sdk;

/** Progress of print and tape feed jobs; called on the SDK's callback thread. */
public interface LWPrintCallback {
    void onChangePrintOperationPhase(LWPrint lwprint, int phase);

    void onSuspendPrintOperation(LWPrint lwprint, int connectionStatus, int statusError);

    void onAbortPrintOperation(LWPrint lwprint, int connectionStatus, int statusError);

    void onChangeTapeFeedOperationPhase(LWPrint lwprint, int phase);

    void onAbortTapeFeedOperation(LWPrint lwprint, int connectionStatus, int statusError);
}
