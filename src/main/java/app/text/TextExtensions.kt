package app.text

/*
 * String extension forms of the grapheme and character helpers of TextUtils2's companion, for the
 * callers that write text.graphemeCount() instead of TextUtils2.graphemeCount(text). Other
 * spellings (removeChars, sanitizeDecimal, characterCount, characters, prefix) import these under
 * an alias.
 */

fun String.truncateByGraphemes(count: Int): String = TextUtils2.takeGraphemes(this, count)

fun String.graphemeCount(): Int = TextUtils2.graphemeCount(this)

fun String.splitGraphemes(): List<String> = TextUtils2.splitGraphemes(this)

fun String.containsEmoji(): Boolean = TextUtils2.containsEmoji(this)

fun String.removeCharacters(separator: String, keepOnly: Boolean): String =
    TextUtils2.removeCharacters(this, separator, keepOnly)

fun String.toNumericString(): String = TextUtils2.toNumericString(this)

fun String.stripNewlines(): String = replace("\r\n", "").replace("\n", "").replace("\r", "")
