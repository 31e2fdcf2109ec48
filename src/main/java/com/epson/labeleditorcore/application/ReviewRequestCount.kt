/*
 * Three rising count thresholds of 5, 25 and 50, one per stage.
 */
package com.epson.labeleditorcore.application

enum class ReviewRequestCount(val rawValue: Int) {
    First(rawValue = 5),
    Second(rawValue = 25),
    More(rawValue = 50)
}
