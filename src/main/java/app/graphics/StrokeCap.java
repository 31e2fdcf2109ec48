/*
 * Wraps a stroke cap int, comparing and hashing by value. The static toString lets callers get a
 * name for a raw int without making a wrapper.
 */
package app.graphics;

import kotlin.jvm.JvmInline;

@JvmInline
public final class StrokeCap {
    public final int value;

    @Override
    public boolean equals(Object obj) {
        int value = this.value;
        return (obj instanceof StrokeCap) && value == ((StrokeCap) obj).value;
    }

    public StrokeCap(int value) {
        this.value = value;
    }

    public static final boolean equals_impl0(int first, int second) {
        return first == second;
    }

    public static String toString(int value) {
        // Maps 0, 1 and 2 to "Butt", "Round" and "Square". Any other int gives "Unknown".
        return equals_impl0(value, 0) ? "Butt" : equals_impl0(value, 1) ? "Round" : equals_impl0(value, 2) ? "Square" : "Unknown";
    }

    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    public String toString() {
        return toString(this.value);
    }
}
