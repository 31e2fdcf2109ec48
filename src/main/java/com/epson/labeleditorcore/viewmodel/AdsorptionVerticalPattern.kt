/*
 * Names the vertical adsorption patterns: top, center, bottom, or none.
 */
package com.epson.labeleditorcore.viewmodel

enum class AdsorptionVerticalPattern{
    Top,
    Center,
    Bottom,
    None
}
