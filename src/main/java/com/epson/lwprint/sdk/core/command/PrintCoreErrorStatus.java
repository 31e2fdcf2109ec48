package com.epson.lwprint.sdk.core.command;

/** Connection-side status codes reported with a suspended or aborted job. */
public enum PrintCoreErrorStatus {
    PrintCoreErrorStatusOtherUsing(-1000);

    private final int value;

    PrintCoreErrorStatus(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }
}
