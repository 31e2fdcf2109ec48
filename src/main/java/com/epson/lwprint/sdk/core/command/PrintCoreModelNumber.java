/*
 * Names the printer model numbers used in the product table, each constant holding its number,
 * plus MP100 at 10000, which that table lacks; valueOf searches all constants in turn.
 */
package com.epson.lwprint.sdk.core.command;

/** Model numbers the filter knows; an unknown number gives null and callers use LW1000P. */
public enum PrintCoreModelNumber {
    PrintCoreModelNumberLW1000P(1000),
    PrintCoreModelNumberLW600P(1001),
    PrintCoreModelNumberOK1000P(1100),
    PrintCoreModelNumberOK600P(1101),
    PrintCoreModelNumberLWPX800(1200),
    PrintCoreModelNumberLWPX400(1201),
    PrintCoreModelNumberLWC410(1300),
    PrintCoreModelNumberLWC610(1301),
    PrintCoreModelNumberLWZ710(1400),
    PrintCoreModelNumberLWZ5000(1500),
    PrintCoreModelNumberLWZ5010(1501),
    PrintCoreModelNumberMP100(10000);

    private final int value;

    PrintCoreModelNumber(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    /**
     * 1201 returns PrintCoreModelNumberLWPX400; a number with no constant, such as 1600, falls
     * through the loop to null.
     */
    public static PrintCoreModelNumber valueOf(int value) {
        for (PrintCoreModelNumber m : values()) {
            if (m.value == value) {
                return m;
            }
        }
        return null;
    }
}
