/*
 * Turns a LocalDateTime into display text driven by a percent-style pattern, and parses or prints
 * java.util.Date values with SimpleDateFormat. formatDateAndTime splits the pattern on "%", reads
 * one letter per segment (after an optional "-" or "^" flag), resolves it to a Format constant and
 * calls format, formatExpansion or formatZeroFill. Each Format reports through isDate whether its
 * output belongs to the date string or the time string, so one pattern yields both halves as a
 * pair. Month, Week and AMPM supply the English names those calls insert. Everything is stateless
 * and lives in nested enums and a companion object.
 */
package com.epson.labeleditorcore.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

class DateUtil {
    /**
     * Pattern letters recognized after "%"; each constant's name is the letter itself, so upper
     * and lower case are distinct specifiers.
     */
    enum class Format {
        Y,
        y,
        B,
        b,
        m,
        d,
        A,
        a,
        H,
        I,
        M,
        p;

        companion object {
            /**
             * 文字列からプロパティを生成
             *
             * @param rawValue 文字列
             * @return プロパティ
             */
            fun fromRawValue(rawValue: String): Format? {
                // Compares against the exact, case-sensitive name, so "Y" and "y" resolve to
                // different constants, and any other text, including a multi-letter string, yields
                // null.
                return values().firstOrNull { v: Format ->
                    v.name == rawValue
                }
            }
        }

        /**
         * Y, y, B, b, m, d, A and a route their output into the date string; H, I, M and p route
         * it into the time string.
         */
        val isDate: Boolean
            get() = when (this) {
                Y, y, B, b, m, d, A, a -> true
                else -> false
            }

        /**
         * Plain form without padding, used by the "-" flag: for 2024-03-05 09:07, m gives "3", d
         * gives "5", H gives "9" and M gives "7".
         */
        fun format(date: LocalDateTime): String {
            return when (this) {
                Y -> "${date.year}"
                // Pads to four digits before keeping the last two, so 2024 becomes "24" and year 5
                // becomes "0005" and then "05".
                y -> String.format("%04d", date.year).takeLast(2)
                B -> {
                    Month.fromRawValue(date.monthValue)?.alphaLong ?: ""
                }
                b -> {
                    Month.fromRawValue(date.monthValue)?.alphaShort ?: ""
                }
                m -> "${date.monthValue}"
                d -> "${date.dayOfMonth}"
                A -> {
                    // The English full weekday name, such as "Tuesday", must match a Week constant
                    // name exactly, because Week.valueOf looks it up by name.
                    val pattern = DateTimeFormatter.ofPattern("EEEE").withLocale(Locale("en"))
                    val value = pattern.format(date)
                    Week.valueOf(value).long
                }
                a -> {
                    val pattern = DateTimeFormatter.ofPattern("EEEE").withLocale(Locale("en"))
                    val value = pattern.format(date)
                    Week.valueOf(value).short
                }
                H -> "${date.hour}"
                I -> {
                    // Pattern "h" is the 1 to 12 clock hour without padding, so 13:00 gives "1"
                    // and 00:30 gives "12".
                    val pattern = DateTimeFormatter.ofPattern("h").withLocale(Locale("ja"))
                    pattern.format(date)
                }
                M -> "${date.minute}"
                p -> {
                    // English "a" yields "AM" or "PM", which AMPM.valueOf maps onto its constants
                    // by name.
                    val pattern = DateTimeFormatter.ofPattern("a").withLocale(Locale("en"))
                    val value = pattern.format(date)
                    val ampm = AMPM.valueOf(value)
                    ampm.localize
                }
            }
        }

        /**
         * Extended form used by the "^" flag; only y, b and p differ from format.
         */
        fun formatExpansion(date: LocalDateTime): String {
            return when (this) {
                // Prefixes U+2019, the right single quotation mark, to the two-digit year, so 2024
                // becomes "’24".
                y -> {
                    "\u2019${format(date)}"
                }
                // Upper-cases the short month name and appends a period, so March becomes "MAR.";
                // Locale.ROOT keeps the case mapping independent of the device locale.
                b -> {
                    val month = Month.fromRawValue(date.monthValue)
                    (month?.alphaShort?.uppercase(Locale.ROOT) ?: "") + "."
                }
                p -> {
                    // Returns the raw English "AM" or "PM" marker without going through AMPM.
                    val pattern = DateTimeFormatter.ofPattern("a").withLocale(Locale("en"))
                    pattern.format(date)
                }
                else -> format(date)
            }
        }

        /**
         * Default form when no flag is given: numeric fields are padded to two digits, so month 3
         * gives "03", and every other letter falls back to format.
         */
        fun formatZeroFill(date: LocalDateTime): String {
            return when (this) {
                m -> String.format("%02d", date.monthValue)
                d -> String.format("%02d", date.dayOfMonth)
                H -> String.format("%02d", date.hour)
                I -> {
                    // "hh" pads the 1 to 12 clock hour, so 13:00 gives "01" and 00:30 gives "12".
                    val pattern = DateTimeFormatter.ofPattern("hh").withLocale(Locale("ja"))
                    pattern.format(date)
                }
                M -> String.format("%02d", date.minute)
                else -> format(date)
            }
        }

        /**
         * Maps a 1-based month number to English full and three-letter names.
         */
        enum class Month(val rawValue: Int) {
            January(1),
            February(2),
            March(3),
            April(4),
            May(5),
            June(6),
            July(7),
            August(8),
            September(9),
            October(10),
            November(11),
            December(12);

            companion object {
                /**
                 * 数値からプロパティを生成
                 *
                 * @param rawValue 数値
                 * @return プロパティ
                 */
                fun fromRawValue(rawValue: Int): Month? {
                    // Returns null for any number outside 1 to 12.
                    return values().firstOrNull { v: Month ->
                        v.rawValue == rawValue
                    }
                }
            }

            val alphaLong: String
                get() = when (this) {
                    January -> "January"
                    February -> "February"
                    March -> "March"
                    April -> "April"
                    May -> "May"
                    June -> "June"
                    July -> "July"
                    August -> "August"
                    September -> "September"
                    October -> "October"
                    November -> "November"
                    December -> "December"
                }

            val alphaShort: String
                get() = when (this) {
                    January -> "Jan"
                    February -> "Feb"
                    March -> "Mar"
                    April -> "Apr"
                    May -> "May"
                    June -> "Jun"
                    July -> "Jul"
                    August -> "Aug"
                    September -> "Sep"
                    October -> "Oct"
                    November -> "Nov"
                    December -> "Dec"
                }
        }

        /**
         * Constant names equal the English full weekday names because format looks them up with
         * valueOf; long reuses the name and short is the three-letter abbreviation.
         */
        enum class Week {
            Sunday,
            Monday,
            Tuesday,
            Wednesday,
            Thursday,
            Friday,
            Saturday;

            val long: String
                get() = name

            val short: String
                get() = when (this) {
                    Sunday -> "Sun"
                    Monday -> "Mon"
                    Tuesday -> "Tue"
                    Wednesday -> "Wed"
                    Thursday -> "Thu"
                    Friday -> "Fri"
                    Saturday -> "Sat"
                }
        }

        /**
         * Names must stay "AM" and "PM" for the valueOf lookup in format; localize returns the
         * name unchanged.
         */
        enum class AMPM {
            AM,
            PM;

            val localize: String
                get() = name
        }
    }

    companion object {

        /**
         * Builds a LocalDateTime from dash-separated date and colon-separated time strings:
         * "2024-03-05" and "14:07" give 2024-03-05T14:07, and seconds are always zero. Non-numeric
         * pieces throw NumberFormatException, too few pieces throw IndexOutOfBoundsException, and
         * out-of-range values throw DateTimeException.
         */
        fun dateStringAndTimeStringToDate(dateString: String, timeString: String): LocalDateTime {
            val formattedDateStrings = dateString.split("-")
            val formattedTimeStrings = timeString.split(":")
            return LocalDateTime.of(
                formattedDateStrings[0].toInt(),
                formattedDateStrings[1].toInt(),
                formattedDateStrings[2].toInt(),
                formattedTimeStrings[0].toInt(),
                formattedTimeStrings[1].toInt(),
            )
        }

        @Throws(ParseException::class)
        fun dateFromString(string: String, format: String): Date? {
            // Parses with the default locale; ParseException is thrown when the start of the
            // string does not match the pattern.
            val formatter = SimpleDateFormat(format)
            return formatter.parse(string)
        }

        fun stringFromDate(date: Date, format: String): String {
            // Formats with the default locale, so month and weekday names follow device settings.
            val formatter = SimpleDateFormat(format)
            return formatter.format(date)
        }

        /**
         * Example: "%Y/%m/%d %H:%M" on 2024-03-05 14:07 splits into "", "Y/", "m/", "d ", "H:" and
         * "M"; the empty piece is skipped and the result is ("2024/03/05 ", "14:07"). Literal text
         * after a letter travels with that letter into its date or time half.
         */
        fun formatDateAndTime(format: String, date: LocalDateTime): Pair<String, String> {
            var formatedDate = ""
            var formatedTime = ""

            // Text before the first "%" is read as a specifier too, and a segment whose letter is
            // unknown is dropped together with its trailing text.
            format.split("%").map { fmt ->
                if (fmt.isNotEmpty()) {
                    // This reads the segment's first character; with a "-" flag the letter sits at
                    // index 1 and two characters are skipped before the trailing text, so "-m/" in
                    // March gives "3/".
                    if (fmt[fmt.indexOf(fmt.first())].toString() == "-") {
                        // ダッシュはゼロフィルなし
                        val fm = fmt[1].toString()
                        val trailing = fmt.takeLast(fmt.length - 2)
                        Format.fromRawValue(fm)?.let { f ->
                            if (f.isDate) {
                                formatedDate += f.format(date) + trailing
                            } else {
                                formatedTime += f.format(date) + trailing
                            }
                        }
                    } else if (fmt[fmt.indexOf(fmt.first())].toString() == "^") {
                        // ハットは拡張フォーマット
                        val fm = fmt[1].toString()
                        val trailing = fmt.takeLast(fmt.length - 2)
                        Format.fromRawValue(fm)?.let { f ->
                            if (f.isDate) {
                                formatedDate += f.formatExpansion(date) + trailing
                            } else {
                                formatedTime += f.formatExpansion(date) + trailing
                            }
                        }
                    } else {
                        // デフォルト（自動ゼロフィル）
                        val fm = fmt.first().toString()
                        // Only one character is consumed, so the trailing text starts right after
                        // the letter.
                        val trailing = fmt.takeLast(fmt.length - 1)
                        Format.fromRawValue(fm)?.let { f ->
                            if (f.isDate) {
                                formatedDate += f.formatZeroFill(date) + trailing
                            } else {
                                formatedTime += f.formatZeroFill(date) + trailing
                            }
                        }
                    }
                }
            }
            // Both halves are empty strings when no known letter appears.
            return formatedDate to formatedTime
        }
    }
}
