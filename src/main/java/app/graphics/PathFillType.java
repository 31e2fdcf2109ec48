/*
 * Wraps a path fill type int, comparing and hashing by that value, with a readable name for known
 * values.
 */
package app.graphics;

import kotlin.jvm.JvmInline;

@JvmInline
public final class PathFillType {
    public final int value;

    @Override
    public boolean equals(Object obj) {
        int value = this.value;
        return (obj instanceof PathFillType) && value == ((PathFillType) obj).value;
    }

    public PathFillType(int value) {
        this.value = value;
    }

    public static final boolean equals_impl0(int first, int second) {
        return first == second;
    }

    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    public String toString() {
        int value = this.value;
        // Maps 0 to "NonZero" and 1 to "EvenOdd". Any other int gives "Unknown".
        return equals_impl0(value, 0) ? "NonZero" : equals_impl0(value, 1) ? "EvenOdd" : "Unknown";
    }
}
