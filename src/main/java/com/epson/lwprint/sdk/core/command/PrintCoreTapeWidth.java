/*
 * Maps tape width codes to their width in millimetres and back. valueOf turns a code into its
 * constant and falls back to PrintCoreTapeWidthNone.
 */
package com.epson.lwprint.sdk.core.command;

/** Tape width codes as the app's LWPrintTapeWidthEnum numbers them; the TW byte uses the same codes. */
public enum PrintCoreTapeWidth {
    PrintCoreTapeWidthNone(0, 0),
    PrintCoreTapeWidth4mm(1, 4),
    PrintCoreTapeWidth6mm(2, 6),
    PrintCoreTapeWidth9mm(3, 9),
    PrintCoreTapeWidth12mm(4, 12),
    PrintCoreTapeWidth18mm(5, 18),
    PrintCoreTapeWidth24mm(6, 24),
    PrintCoreTapeWidth36mm(7, 36),
    /**
     * Cable tapes share the millimetre width of the plain 24mm and 36mm tapes, so getMillimeter
     * alone cannot tell them apart; compare the constants or codes instead.
     */
    PrintCoreTapeWidthCable24mm(8, 24),
    PrintCoreTapeWidthCable36mm(9, 36),
    PrintCoreTapeWidth50mm(10, 50),
    PrintCoreTapeWidth100mm(11, 100),
    PrintCoreTapeWidthNew50mm(12, 50);

    private final int value;
    private final int mm;

    PrintCoreTapeWidth(int value, int mm) {
        this.value = value;
        this.mm = mm;
    }

    public int getIntValue() {
        return value;
    }

    public int getMillimeter() {
        return mm;
    }

    public static PrintCoreTapeWidth valueOf(int value) {
        for (PrintCoreTapeWidth w : values()) {
            if (w.value == value) {
                return w;
            }
        }
        // An unknown code, such as 13, gives None (0 mm) rather than null, unlike
        // PrintCoreStatus.valueOf.
        return PrintCoreTapeWidthNone;
    }
}
