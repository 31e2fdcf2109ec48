/*
 * The names of one installed font file, read from its "name" table by FontManager.readFontInfo:
 * the family name (name ID 1) that createTypeface matches on, the full name (name ID 4) the lists
 * are sorted by, and the file it came from. Serializable, as FontManager caches the list to a file.
 */
package app.font2

import java.io.Serializable

class FontInfo2 : Serializable {
    var familyName: String? = null
    var fullName: String? = null
    var filePath: String? = null

    /** The name shown for the font: its full name, else its family name. */
    val displayName: String?
        get() = fullName ?: familyName

    companion object {
        private const val serialVersionUID = 1L
    }
}
