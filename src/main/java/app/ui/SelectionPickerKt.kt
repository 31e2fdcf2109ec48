/*
 * Draws a two-option segmented picker bound to a Published selection. A local isLeft flag drives
 * an animated indicator that slides between the halves, the text colors and the click handlers.
 * Each tap updates isLeft first and then publishes the chosen item's tag. The indicator and the
 * labels are two stacked Rows in the same Box, so the labels draw on top of it.
 */
package app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.theme.NormalTextColor
import app.theme.PanelBackgroundColor
import app.theme.SelectedTextColor
import app.theme.SelectorColor
import ui.clickable.clickableWithEnabled
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

@Composable
fun <T> showSelectionPicker(
    modifier: Modifier = Modifier.wrapContentSize(),
    selection: Published<T>,
    leftPickerItem: PickerItem<T>,
    rightPickerItem: PickerItem<T>
) {
    // Computed only on first composition, because remember has no key. Later changes to selection
    // made elsewhere do not move the indicator. If the initial value matches neither tag, isLeft
    // is false and the right item shows as selected.
    val isLeft = remember {
        mutableStateOf(
            selection.value == leftPickerItem.tag
        )
    }
    // Animates between 0 (indicator on the left) and 0.5 (indicator on the right) whenever isLeft
    // flips.
    val indicatorOffset by animateFloatAsState(if (isLeft.value) 0f else 0.5f)

    Box(
        modifier = modifier.background(PanelBackgroundColor, RoundedCornerShape(20))
    ) {
        // Selection indicator sliding between the left and right half
        Row(
            modifier = Modifier.fillMaxSize()
        ) {
            // A Row measures unweighted children against the width still remaining. This spacer
            // takes indicatorOffset of the full width W.
            Spacer(modifier = Modifier.fillMaxWidth(indicatorOffset))
            // At offset 0 the box fills 0.5 of W. At 0.5 the spacer has used half of W, and a
            // fraction of 1.0 fills the remaining half. Either way, the indicator is half the
            // width at both ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth(indicatorOffset + 0.5f)
                    .fillMaxHeight()
                    .padding(2.dp)
                    .background(SelectorColor, RoundedCornerShape(20))
            )
        }

        // Declared after the indicator Row, so it draws above it. Each half takes equal width
        // through weight(1f).
        Row(
            modifier = Modifier.fillMaxSize()
        ) {
            // The click flag is !isLeft.value, the mirror of the one given to the right half.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickableWithEnabled(!isLeft.value) {
                        // isLeft is set before the shared value so that the local indicator and
                        // colors update even though isLeft never re-reads selection.
                        isLeft.value = true
                        selection.value = leftPickerItem.tag
                    },
                contentAlignment = Alignment.Center
            ) {
                // Highlighted while isLeft is true. Font size and weight come from PickerUnit.
                Text(
                    text = leftPickerItem.text,
                    style = TextStyle.fromAttributes(
                        TextStyleType.PickerUnit.fontSize,
                        if (isLeft.value) SelectedTextColor else NormalTextColor,
                        TextStyleType.PickerUnit.isBold
                    )
                )
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickableWithEnabled(isLeft.value) {
                        // Mirrors the left handler: the local flag first, then the right tag is
                        // published.
                        isLeft.value = false
                        selection.value = rightPickerItem.tag
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = rightPickerItem.text,
                    style = TextStyle.fromAttributes(
                        TextStyleType.PickerUnit.fontSize,
                        if (!isLeft.value) SelectedTextColor else NormalTextColor,
                        TextStyleType.PickerUnit.isBold
                    )
                )
            }
        }
    }
}
