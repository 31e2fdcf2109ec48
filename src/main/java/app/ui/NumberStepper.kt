/*
 * Draws a labeled numeric stepper: a fixed-width label, then a rounded pill holding a minus
 * button, a vertical divider and a plus button. Both buttons read and write the same
 * Published<Int> holder, changing it by step on a tap or a long press. Each button's enabled flag
 * and glyph color come from comparing the current value with min or max when the composable runs,
 * so the two always agree.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.theme.DisabledTextColor
import app.theme.StepperBackgroundColor
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import ui.clickable.clickable

/**
 * The caller's modifier sizes the outer row, and the inner pill fills that row's height.
 */
@Composable
fun drawStepper(
    value: Published<Int>,
    min: Int,
    max: Int,
    step: Int,
    modifier: Modifier,
    label: String
) {
    // This one style type sets the label style and also the font size, color and boldness of both
    // button glyphs.
    val textStyleType = TextStyleType.MenuRowItemContents

    Row(
        modifier = modifier
    ) {
        Text(
            text = label,
            style = TextStyle.fromType(textStyleType),
            modifier = Modifier.width(65.dp),
            textAlign = TextAlign.Center
        )

        // Decrement and increment buttons, separated by a divider
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(7))
                .background(StepperBackgroundColor)
        ) {

            // Enabled only while value is strictly above min; with min 0 and step 1, a value of 1
            // allows one more tap down to 0, after which this check is false. A long press
            // subtracts a single step, the same as a tap.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(
                        enabled = value.value > min,
                        onPress = {
                            value.value = (value.value - step).coerceAtLeast(min)
                        },
                        onLongPress = {
                            value.value = (value.value - step).coerceAtLeast(min)
                        }
                    ),
                contentAlignment = Alignment.Center
            ){
                // The color uses the same value > min test as the enabled flag, so a disabled
                // button shows DisabledTextColor.
                Text(
                    text = "ー",
                    style = TextStyle.fromAttributes(
                        textStyleType.fontSize,
                        if (value.value > min) textStyleType.color else DisabledTextColor,
                        textStyleType.isBold
                    )
                )
            }
            // The vertical padding keeps the divider short of the pill's top and bottom edges.
            drawDivider(
                isHorizontal = false,
                modifier = Modifier.padding(vertical = 6.dp)
            )
            // Works like the minus box: enabled while value is below max, it adds one step per tap
            // or long press, and with equal weight 1f both halves split the pill's width evenly.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(
                        enabled = value.value < max,
                        onPress = {
                            value.value = (value.value + step).coerceAtMost(max)
                        },
                        onLongPress = {
                            value.value = (value.value + step).coerceAtMost(max)
                        }
                    ),
                contentAlignment = Alignment.Center
            ){
                Text(
                    text = "＋",
                    style = TextStyle.fromAttributes(
                        textStyleType.fontSize,
                        if (value.value < max) textStyleType.color else DisabledTextColor,
                        textStyleType.isBold
                    )
                )
            }
        }
    }
}
