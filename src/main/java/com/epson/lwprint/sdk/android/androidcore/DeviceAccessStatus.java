package com.epson.lwprint.sdk.android.androidcore;

/** Result of asking a printer for access. */
public enum DeviceAccessStatus {
    DeviceAccessStatusConnectionSuccess,
    DeviceAccessStatusConnectionFailure,
    DeviceAccessStatusPortOpenError
}
