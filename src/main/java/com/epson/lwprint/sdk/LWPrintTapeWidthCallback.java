package com.epson.lwprint.sdk;

/** Asked when the loaded tape differs from the job's; resumeOfPrint goes on, cancelPrint stops. */
public interface LWPrintTapeWidthCallback {
    void onConfirmTapeWidth(LWPrint lwprint, int tapeWidth);
}
