/*
 * Names the horizontal adsorption patterns: left, center, right, or none.
 */
package com.epson.labeleditorcore.viewmodel

enum class AdsorptionHorizontalPattern{
    Left,
    Center,
    Right,
    None
}
