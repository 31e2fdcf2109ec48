package com.epson.lwprint.sdk.core.command;

/** The printer's ST byte. */
public enum PrintCoreStatus {
    PrintCoreStatusIdle(0),
    PrintCoreStatusPrinting(1),
    PrintCoreStatusFeeding(2),
    PrintCoreStatusError(3);

    private final int value;

    PrintCoreStatus(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    /** Returns null for a code the printer should not send. */
    public static PrintCoreStatus valueOf(int value) {
        for (PrintCoreStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return null;
    }
}
