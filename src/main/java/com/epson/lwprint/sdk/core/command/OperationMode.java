package com.epson.lwprint.sdk.core.command;

/**
 * What CommandFilter decides a status means for a job. 0 lets the job go on; a device error is
 * carried as its own ER code, and the negative codes are those of the app's PrintStatusError.
 */
public final class OperationMode {
    public static final OperationMode OperationModeNone = new OperationMode(0);
    public static final OperationMode OperationModeDeviceUsing = new OperationMode(-4);
    public static final OperationMode OperationModeOtherUsing = new OperationMode(-6);
    public static final OperationMode OperationModeReprint = new OperationMode(-100);
    public static final OperationMode OperationModeDeviceErrorReprint = new OperationMode(-101);
    public static final OperationMode OperationModeDeviceTapeWidthDiffers = new OperationMode(-102);

    private final int value;

    private OperationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OperationMode valueOf(int value) {
        switch (value) {
            case 0: return OperationModeNone;
            case -4: return OperationModeDeviceUsing;
            case -6: return OperationModeOtherUsing;
            case -100: return OperationModeReprint;
            case -101: return OperationModeDeviceErrorReprint;
            case -102: return OperationModeDeviceTapeWidthDiffers;
            default: return new OperationMode(value);
        }
    }
}
