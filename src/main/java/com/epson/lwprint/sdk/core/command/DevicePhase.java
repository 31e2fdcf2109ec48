package com.epson.lwprint.sdk.core.command;

/** Where a job stands when a status is judged. */
public enum DevicePhase {
    DevicePhaseIdle(0),
    DevicePhaseOccupation(1),
    DevicePhasePrinting(2),
    DevicePhasePrintProcessing(3),
    DevicePhaseTapeFeeding(4);

    private final int value;

    DevicePhase(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }
}
