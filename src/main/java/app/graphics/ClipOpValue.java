/*
 * Offers static int equality for clip op values held as plain ints.
 */
package app.graphics;

import kotlin.jvm.JvmInline;

@JvmInline
public final class ClipOpValue {
    public static final boolean equals_impl0(int first, int second) {
        return first == second;
    }
}
