/*
 * A font's "name" table as FontManager.readFontInfo parses it: its format, its name records and,
 * for format 1, its language tags.
 */
package app.font2

class FontNameTable {
    var format = 0
    var records: List<FontNameRecord> = emptyList()
    var langTags: List<String> = emptyList()
}
