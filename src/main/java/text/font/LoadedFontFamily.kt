/*
 * Wraps one already-built Typeface as a font family with value semantics: equality, hash code and
 * string form all come from that typeface alone.
 */
package text.font

class LoadedFontFamily(val typeface: Typeface) : FontFamily(initialAsyncLoading = true) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadedFontFamily) return false

        if (typeface != other.typeface) return false

        return true
    }

    override fun hashCode(): Int {
        return typeface.hashCode()
    }

    override fun toString(): String {
        return "LoadedFontFamily(typeface=$typeface)"
    }
}
