/*
 * Wraps a stroke join int, comparing and hashing by value. The static toString lets callers get a
 * name for a raw int without making a wrapper.
 */
package app.graphics;

import kotlin.jvm.JvmInline;

@JvmInline
public final class StrokeJoin {
    public final int value;

    @Override
    public boolean equals(Object obj) {
        int value = this.value;
        return (obj instanceof StrokeJoin) && value == ((StrokeJoin) obj).value;
    }

    public StrokeJoin(int value) {
        this.value = value;
    }

    public static final boolean equals_impl0(int first, int second) {
        return first == second;
    }

    public static String toString(int value) {
        // Maps 0, 1 and 2 to "Miter", "Round" and "Bevel". Any other int gives "Unknown".
        return equals_impl0(value, 0) ? "Miter" : equals_impl0(value, 1) ? "Round" : equals_impl0(value, 2) ? "Bevel" : "Unknown";
    }

    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    public String toString() {
        return toString(this.value);
    }
}
