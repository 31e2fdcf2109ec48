package com.epson.lwprint.sdk.core.command;

/** What the caller asks the printer to do; CommandFilter judges a status against it. */
public enum DemandOperation {
    DemandOperationPrint,
    DemandOperationTapeFeed,
    DemandOperationTapeWidth
}
