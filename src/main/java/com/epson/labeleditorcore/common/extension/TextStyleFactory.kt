/*
 * The one text-style factory of the UI. fromType turns a TextStyleType role into a Compose
 * TextStyle from the role's colour, weight and size step; fromAttributes builds one from a size
 * step, colour and weight that a screen picked itself; selectableButtonStyle is the style of a
 * choice button, white on the selected (orange) button and normal text colour otherwise.
 * TextStyleType.fontSize is a step from -4 to 4 around BASE_FONT_SIZE.
 */
package com.epson.labeleditorcore.common.extension

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.NormalTextColor
import app.theme.SelectedTextColor

const val BASE_FONT_SIZE = 15f

/** The role's style; bold, when given, overrides the role's own weight. */
fun TextStyle.Companion.fromType(type: TextStyleType, bold: Boolean? = null): TextStyle =
    fromAttributes(
        type.fontSize,
        type.color,
        when (bold) {
            null -> type.isBold
            true -> FontWeight.Bold
            false -> FontWeight.Normal
        }
    )

fun TextStyle.Companion.fromAttributes(fontSize: Float, color: Color, fontWeight: FontWeight): TextStyle =
    TextStyle(color = color, fontSize = (BASE_FONT_SIZE + fontSize).sp, fontWeight = fontWeight)

fun TextStyle.Companion.selectableButtonStyle(fontSize: Float, selected: Boolean, bold: Boolean): TextStyle =
    fromAttributes(
        fontSize,
        if (selected) SelectedTextColor else NormalTextColor,
        if (bold) FontWeight.Bold else FontWeight.Normal
    )
