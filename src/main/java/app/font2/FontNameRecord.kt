/*
 * One record of a font's "name" table: platform, encoding and name IDs and the decoded string
 * (null when it could not be decoded).
 */
package app.font2

class FontNameRecord {
    var platformId = 0
    var encodingId = 0
    var nameId = 0
    var string: String? = null
}
