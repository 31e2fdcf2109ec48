package com.epson.lwprint.sdk.core.command;

/**
 * The printer's ER byte. Any code may come, so this holds the raw value; the named ones are those
 * the SDK treats apart (the codes are those of the app's PrintStatusError).
 */
public final class PrintCoreDeviceStatus {
    public static final PrintCoreDeviceStatus PrintCoreDeviceStatusNoError = new PrintCoreDeviceStatus(0);
    public static final PrintCoreDeviceStatus PrintCoreDeviceStatusCoverOpen = new PrintCoreDeviceStatus(33);
    public static final PrintCoreDeviceStatus PrintCoreDeviceStatusTapeEjectError = new PrintCoreDeviceStatus(36);
    public static final PrintCoreDeviceStatus PrintCoreDeviceStatusTapeEnd = new PrintCoreDeviceStatus(66);

    private final int value;

    private PrintCoreDeviceStatus(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    public static PrintCoreDeviceStatus valueOf(int value) {
        return value == 0 ? PrintCoreDeviceStatusNoError : new PrintCoreDeviceStatus(value);
    }
}
