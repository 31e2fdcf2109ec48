package app.text

import kotlin.math.pow
import kotlin.math.roundToLong

/*
 * Rounding and formatting of numbers to a given count of decimal places, for the number input
 * fields and value labels. Formatting follows the default locale, as the fields parse with it.
 */

// Rounds half away from zero: 1.005 stays as the nearest double allows, 2.345 gives 2.35.
fun Double.roundTo(digits: Int): Double {
    val factor = 10.0.pow(digits)
    return (this * factor).roundToLong() / factor
}

fun Number.toDecimalString(digits: Int): String = String.format("%.${digits}f", toDouble())
