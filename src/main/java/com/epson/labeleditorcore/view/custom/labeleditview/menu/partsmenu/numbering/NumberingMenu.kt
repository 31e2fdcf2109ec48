/*
 * Builds a scrollable settings menu for a numbering label part, with five rows for prefix, suffix,
 * start, step and page. Each row holds a rounded, input-styled box that only displays the current
 * value. Text is never edited in place: tapping the prefix, suffix or start box writes the target
 * field into numberingLabelParts.editText and then sets viewModel.isActiveTextField to true. The
 * step and page boxes hand their click handling to StepTabSelector and PageTabSelector instead.
 * Dividers separate the rows, and the column scrolls vertically.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.numbering

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.text.TextUtils2.Companion.getLocalizedString
import app.ui.MenuRow
import app.ui.drawDivider
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.theme.InputBackgroundColor
import app.theme.PlaceholderColor
import ui.clickable.clickableWithEnabled

/**
 * Draws only from state held in viewModel and numberingLabelParts and keeps no editable state of
 * its own, so every change to a value goes through those two objects.
 */
@Composable
fun ToggleIconButtonHolder(
    viewModel: LabelEditViewModel,
    numberingLabelParts: NumberingLabelParts
) {
    // The scroll state is remembered, so the scroll position survives recomposition;
    // verticalScroll lets all five rows be reached when the menu is shorter than the column.
    val scrollState = rememberScrollState()
    // Context is needed both for the localized labels and for reading the screen width that sizes
    // the prefix and suffix boxes.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        // Prefix menu item
        MenuRow(
            title = getLocalizedString("menu_numbering_data_prefix", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // The box width is half the screen width in dp, truncated by integer division; for
            // example, a 411dp screen gives a 205dp box. The numeric rows below use a fixed 100dp
            // instead.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(InputBackgroundColor)
                    .width((ScreenUtil.getScreenWidthDp(context) / 2).dp)
                    .fillMaxHeight()
                    .clickableWithEnabled {
                        // The target field is set before the active flag is raised, so a single
                        // tap updates both values.
                        numberingLabelParts.editText.value = NumberingLabelParts.EditText.Prefix
                        viewModel.isActiveTextField.value = true
                    }
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // An empty value shows a placeholder in a lighter color
                if (numberingLabelParts.prefix.getStateValue().isNotEmpty()) {
                    // contentAlignment is CenterEnd, but the Text fills the box width and aligns
                    // left, so the prefix starts at the box's left edge.
                    Text(
                        text = numberingLabelParts.prefix.getStateValue(),
                        modifier = Modifier
                            .fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                    )
                } else {
                    // The placeholder keeps the font size and weight of MenuRowItemContents and
                    // changes only the color to PlaceholderColor. An empty prefix therefore lines
                    // up with a filled one.
                    val type = TextStyleType.MenuRowItemContents
                    Text(
                        text = getLocalizedString("label_edit_input_text_placeholder", context),
                        modifier = Modifier
                            .fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        style = TextStyle.fromAttributes(type.fontSize, PlaceholderColor, type.isBold)
                    )
                }
            }
        }
        // The divider is drawn between rows and is not part of a MenuRow.
        drawDivider()
        // Suffix menu item
        MenuRow(
            title = getLocalizedString("menu_numbering_data_suffix", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // Uses the same half-screen-width box as the prefix row, so the two free-text fields
            // line up.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(InputBackgroundColor)
                    .width((ScreenUtil.getScreenWidthDp(context) / 2).dp)
                    .fillMaxHeight()
                    .clickableWithEnabled {
                        // Same click sequence as the prefix row, but it targets EditText.Suffix.
                        numberingLabelParts.editText.value = NumberingLabelParts.EditText.Suffix
                        viewModel.isActiveTextField.value = true
                    }
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Same empty check as the prefix: an empty suffix shows the shared input
                // placeholder instead of blank space.
                if (numberingLabelParts.suffix.getStateValue().isNotEmpty()) {
                    Text(
                        text = numberingLabelParts.suffix.getStateValue(),
                        modifier = Modifier
                            .fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                    )
                } else {
                    val type = TextStyleType.MenuRowItemContents
                    Text(
                        text = getLocalizedString("label_edit_input_text_placeholder", context),
                        modifier = Modifier
                            .fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        style = TextStyle.fromAttributes(type.fontSize, PlaceholderColor, type.isBold)
                    )
                }
            }
        }
        drawDivider()
        // Start menu item
        MenuRow(
            title = getLocalizedString("menu_numbering_data_start", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // Unlike the text rows, the start box has no placeholder branch. Its value is shown
            // right-aligned as it is, even when empty.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(InputBackgroundColor)
                    .width(100.dp)
                    .fillMaxHeight()
                    .clickableWithEnabled {
                        // Marks Start as the field being edited and activates the text field, in
                        // the same order as the prefix and suffix rows.
                        numberingLabelParts.editText.value = NumberingLabelParts.EditText.Start
                        viewModel.isActiveTextField.value = true
                    }
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                Text(
                    text = numberingLabelParts.start.getStateValue(),
                    modifier = Modifier
                        .fillMaxWidth(),
                    textAlign = TextAlign.Right,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
            }

        }
        drawDivider()
        // Step menu item
        MenuRow(
            title = getLocalizedString("menu_numbering_data_step", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // The click handler is the value returned by StepTabSelector, built from the same
            // parts and viewModel, instead of an inline lambda.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(InputBackgroundColor)
                    .width(100.dp)
                    .fillMaxHeight()
                    .clickableWithEnabled(
                        onClick = StepTabSelector(numberingLabelParts, viewModel)
                    )
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The step value is displayed right-aligned, like start, with the regular menu
                // text style.
                Text(
                    text = numberingLabelParts.step.getStateValue(),
                    modifier = Modifier
                        .fillMaxWidth(),
                    textAlign = TextAlign.Right,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
            }

        }
        drawDivider()
        // Page menu item
        MenuRow(
            title = getLocalizedString("menu_numbering_data_page", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // Click handling for the page box comes from PageTabSelector, built from the parts and
            // viewModel.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(InputBackgroundColor)
                    .width(100.dp)
                    .fillMaxHeight()
                    .clickableWithEnabled(
                        onClick = PageTabSelector(numberingLabelParts, viewModel)
                    )
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The page count is read from viewModel.pages, not from numberingLabelParts, and
                // is converted to text with toString.
                Text(
                    text = viewModel.pages.getStateValue().toString(),
                    modifier = Modifier
                        .fillMaxWidth(),
                    textAlign = TextAlign.Right,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
            }

        }
        // A final divider after the page row closes off the last item, matching the dividers
        // between the rows.
        drawDivider()
    }
}
