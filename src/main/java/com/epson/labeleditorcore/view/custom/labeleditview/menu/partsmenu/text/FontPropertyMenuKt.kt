/*
 * Builds the scrollable font settings panel for a selected text part, reading every value from the
 * TextPartsBinder and sending every user action to LabelEditViewModel. Each row reads binder state
 * through getStateValue() as it is drawn, and taps call view model methods with the binder. The
 * panel shows the font name, the size slider, four style toggles, alignment and writing direction.
 * ToggleIconButton draws every on/off icon in the panel. It takes both its highlight and its icon
 * from flags the caller works out, so it keeps no state of its own.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign as ComposeTextAlign
import androidx.compose.ui.unit.dp
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled
import app.ui.MenuRow
import app.ui.drawDivider
import app.ui.stepSlider
import app.text.toDecimalString
import app.text.TextUtils2.Companion.getLocalizedString
import app.surface.AppColors
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R

@Composable
fun FontPropertyMenu(
    viewModel: LabelEditViewModel,
    fontProperty: TextPartsBinder
) {
    // The context is used both for the localized row titles and for the screen width that sizes
    // the alignment and writing-direction buttons.
    val context = LocalContext.current
    // The scroll state is remembered, so the scroll position lasts across recompositions while the
    // panel's values change.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
    ) {
        // fontName
        MenuRow(
            title = getLocalizedString("menu_font_font_name", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // The whole name-plus-arrow row is the tap target. It runs ShowFontSelectMenuAction,
            // which opens the font list, and does not change fontName here.
            Row(
                modifier = Modifier.clickableNoRipple { ShowFontSelectMenuAction(viewModel)() },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = fontProperty.fontName.getStateValue(),
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_arrow_forward_ios_24),
                    contentDescription = "",
                    modifier = Modifier.size(15.dp),
                    tint = AppColors.iconTint
                )
            }
        }
        drawDivider()
        // fontSize
        MenuRow(
            title = getLocalizedString("menu_font_font_size", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 50 dp width keeps the slider from shifting sideways as the label's
                // digit count changes, for example from 5pt to 240pt.
                Text(
                    text = "${fontProperty.fontSize.getStateValue().toDecimalString(0)}pt",
                    modifier = Modifier.width(50.dp),
                    textAlign = ComposeTextAlign.Center,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
                // The slider is bound to the binder's fontSize state and limited to 5 through 240.
                // The binder's onChange and sliderChanging are passed straight through, so this
                // menu does not write the size itself.
                stepSlider(
                    publishedValue = fontProperty.fontSize,
                    range = 5f..240f,
                    onChange = fontProperty.onChange,
                    isSliderChanging = fontProperty.sliderChanging
                )
            }
        }
        drawDivider()

        // bold italic underline invert
        MenuRow(
            title = "",
            modifier = Modifier.padding(vertical = 5.dp)
        ) {
            // The row fills the width and each of the four toggles gets weight 1f, so they split
            // the space equally on the shared rounded group background.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.toggleGroupBackground, RoundedCornerShape(5.dp))
                    .padding(2.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each style toggle picks its on or off drawable from the same state flag that
                // sets its highlight, so the icon and the background always agree.
                ToggleIconButton(
                    modifier = Modifier.weight(1f),
                    selected = fontProperty.bold.getStateValue(),
                    iconRes = if (fontProperty.bold.getStateValue()) R.drawable.text_bold_on else R.drawable.text_bold_off,
                ) {
                    viewModel.changeProperty {
                        fontProperty.bold.value = !fontProperty.bold.value
                        viewModel.stretchLabelLength()
                    }
                }
                ToggleIconButton(
                    modifier = Modifier.weight(1f),
                    selected = fontProperty.italic.getStateValue(),
                    iconRes = if (fontProperty.italic.getStateValue()) R.drawable.text_italic_on else R.drawable.text_italic_off,
                ) {
                    ToggleItalicChangeAction(viewModel, fontProperty)()
                }
                // Underline can only be tapped in horizontal writing. While vertical is true the
                // disabled drawable wins over the on/off choice. The highlight still follows the
                // underline flag, so a stored underline stays visibly selected.
                val underlineEnabled = !fontProperty.vertical.getStateValue()
                ToggleIconButton(
                    modifier = Modifier.weight(1f),
                    selected = fontProperty.underline.getStateValue(),
                    iconRes = if (fontProperty.vertical.getStateValue()) R.drawable.text_underline_disabled
                                else if (fontProperty.underline.getStateValue()) R.drawable.text_underline_on
                                else R.drawable.text_underline_off,
                    enabled = underlineEnabled,
                ) {
                    ToggleUnderlineChangeAction(viewModel, fontProperty)()
                }
                ToggleIconButton(
                    modifier = Modifier.weight(1f),
                    selected = fontProperty.invert.getStateValue(),
                    iconRes = if (fontProperty.invert.getStateValue()) R.drawable.text_outline_characters_on else R.drawable.text_outline_characters_off,
                ) {
                    FlipFlagChangeAction(viewModel, fontProperty)()
                }
            }
        }
        drawDivider()

        // textAlign
        val buttonWidth = ScreenUtil.getScreenWidthDp(context) / 7
        MenuRow(
            title = "",
            modifier = Modifier.padding(vertical = 5.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .background(AppColors.toggleGroupBackground, RoundedCornerShape(5.dp))
                        .padding(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Exactly one of the three alignment flags is true when textAlign is left,
                    // center or right. If it holds any other value, none of the three is
                    // highlighted.
                    val left = fontProperty.textAlign.getStateValue() == TextAlign.left
                    ToggleIconButton(
                        modifier = Modifier.width(buttonWidth.dp),
                        selected = left,
                        iconRes = if (left) R.drawable.text_alignment_left_on else R.drawable.text_alignment_left_off,
                    ) {
                        // Alignment buttons pass a fixed target value rather than toggling, so
                        // tapping the already selected one requests the same alignment again.
                        AlignLeftChangeAction(viewModel, fontProperty)()
                    }
                    val center = fontProperty.textAlign.getStateValue() == TextAlign.center
                    ToggleIconButton(
                        modifier = Modifier.width(buttonWidth.dp),
                        selected = center,
                        iconRes = if (center) R.drawable.text_alignment_center_on else R.drawable.text_alignment_center_off,
                    ) {
                        AlignCenterChangeAction(viewModel, fontProperty)()
                    }
                    val right = fontProperty.textAlign.getStateValue() == TextAlign.right
                    ToggleIconButton(
                        modifier = Modifier.width(buttonWidth.dp),
                        selected = right,
                        iconRes = if (right) R.drawable.text_alignment_right_on else R.drawable.text_alignment_right_off,
                    ) {
                        AlignRightChangeAction(viewModel, fontProperty)()
                    }
                }
                // Equal-weight spacers on both sides of the vertical divider center it in the
                // leftover width and push the two button groups to the row's ends.
                Spacer(modifier = Modifier.weight(1f))
                // vertical separator between the two button groups
                drawDivider(isHorizontal = false)
                Spacer(modifier = Modifier.weight(1f))

                // sideways
                Row(
                    modifier = Modifier
                        .background(AppColors.toggleGroupBackground, RoundedCornerShape(5.dp))
                        .padding(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Horizontal is defined as not vertical, so exactly one of the two direction
                    // buttons is always highlighted.
                    val horizontal = !fontProperty.vertical.getStateValue()
                    ToggleIconButton(
                        modifier = Modifier.width(buttonWidth.dp),
                        selected = horizontal,
                        iconRes = if (horizontal) R.drawable.text_horizontal_writing_on else R.drawable.text_horizontal_writing_off,
                    ) {
                        // Like alignment, the direction buttons send an explicit false or true
                        // instead of flipping the current value.
                        ClearFlagChangeAction(viewModel, fontProperty)()
                    }
                    ToggleIconButton(
                        modifier = Modifier.width(buttonWidth.dp),
                        selected = fontProperty.vertical.getStateValue(),
                        iconRes = if (fontProperty.vertical.getStateValue()) R.drawable.text_vertical_writing_on else R.drawable.text_vertical_writing_off,
                    ) {
                        SetFlagChangeAction(viewModel, fontProperty)()
                    }
                }
            }
        }
        drawDivider()
    }
}

@Composable
fun ToggleIconButton(
    modifier: Modifier = Modifier,
    selected: Boolean,
    iconRes: Int,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Unselected buttons are transparent, so only the surrounding group background shows behind
    // their icon.
    val backgroundColor = if (selected) AppColors.selected else Color.Transparent
    Box(
        modifier = modifier
            .clickableWithEnabled(
                enabled = enabled,
                onClick = remember(onClick) { { onClick() } }
            )
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(5.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // The caller has already chosen the drawable for the current state. The empty content
        // description gives no spoken label for the icon.
        Image(painterResource(id = iconRes), "")
    }
}
