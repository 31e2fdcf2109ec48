/*
 * A choice between two bar button styles, Default and Hamburger.
 */
package com.epson.labeleditorcore.common.customview

enum class BarButtonPattern {
    Default,
    Hamburger
}
