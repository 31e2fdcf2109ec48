/*
 * One entry of a TrueType/OpenType table directory: the 4-letter tag, where the table lies in the
 * file, and its bytes once FontManager.readFontInfo has read them.
 */
package app.font2

class FontTableEntry {
    var tag: String? = null
    var offset = 0
    var length = 0
    var data = ByteArray(0)
}
