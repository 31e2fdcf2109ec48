/*
 * Offers static int equality for tile mode values held as plain ints.
 */
package app.graphics;

import kotlin.jvm.JvmInline;

@JvmInline
public final class TileModeValue {
    public static final boolean equals_impl0(int first, int second) {
        return first == second;
    }
}
