/*
 * Horizontal alignment choices for text: left, center, right and justify.
 */
package com.epson.labeleditorcore.entity

enum class TextAlign {
    left, center, right, justify
}
