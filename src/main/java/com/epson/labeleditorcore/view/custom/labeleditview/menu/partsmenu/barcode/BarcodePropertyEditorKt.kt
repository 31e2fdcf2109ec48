/*
 * Builds the scrolling property panel for a one-dimensional barcode part as a column of menu rows
 * separated by dividers. Every shown value is read from the part through getStateValue, and every
 * tap is passed to a LabelEditViewModel handler, so this code never changes the part itself. Which
 * rows appear depends on the part: imported parts get a read-only value, the NW7 type adds
 * start-code and stop-code pickers, and canCheckDigitSetting controls the check-digit row. Apart
 * from the scroll position, the function keeps no state of its own.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import app.text.TextUtils2
import app.ui.MenuRow
import app.ui.drawDivider
import ui.clickable.clickableNoRipple
import app.ui.CheckCircleIcon
import app.surface.AppColors
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.selectableButtonStyle

@Composable
fun BarcodePropertyEditor(
    viewModel: LabelEditViewModel,
    barcode1dLabelParts: Barcode1dLabelParts
) {
    val context = LocalContext.current
    // Remembered so the scroll position is kept across recompositions instead of jumping back to
    // the top.
    val scrollState = rememberScrollState()
    // Width and height in dp of each start-code and stop-code choice box, so each box is 30 by 30
    // dp.
    val interactSize = Size(30f, 30f)
    Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {

        MenuRow (
            title = TextUtils2.getLocalizedString("common_barcode_type", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // The value area is half the screen width that ScreenUtil reports, so a 360 dp screen
            // gives 180 dp. The value and type rows use the same width, which keeps their contents
            // lined up.
            Box(
                modifier = Modifier.width((ScreenUtil.getScreenWidthDp(context) / 2).dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The barcode type is only displayed here through its showName, and no handler is
                // attached, so it cannot be changed from this panel.
                Text(
                    text = barcode1dLabelParts.type.getStateValue().showName,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
            }
        }

        drawDivider()

        MenuRow (
            title = TextUtils2.getLocalizedString("menu_barcode_property_value", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // Imported parts show a shortened value and cannot be tapped
            if (barcode1dLabelParts is ImportLabelParts)
                // TextUtils2.truncate limits the text to 50 characters before layout. The single
                // line with an ellipsis then cuts off whatever still does not fit the half-screen
                // width.
                Row(
                    modifier = Modifier.width((ScreenUtil.getScreenWidthDp(context) / 2).dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = TextUtils2.truncateByGraphemes(
                            barcode1dLabelParts.barcodeValue.getStateValue(),
                            50
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                    )
                }
            else
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10))
                        .background(AppColors.itemBackground)
                        .width((ScreenUtil.getScreenWidthDp(context) / 2).dp)
                        .fillMaxHeight()
                        .clickableNoRipple { ActivateTextFieldAction(viewModel)() }
                        .padding(horizontal = 5.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // In the enclosing box, clip comes before background so the fill gets the
                    // rounded corners. The tap handler is added before padding, so the whole box
                    // including its padding opens the value editor through ActivateTextFieldAction. The
                    // text fills the box width and is left-aligned, so it starts at the left edge
                    // regardless of the box's CenterEnd alignment.
                    Text(
                        text = barcode1dLabelParts.barcodeValue.getStateValue(),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                    )
                }
        }

        drawDivider()
        // Start-code and stop-code rows, along with their dividers, appear only when the type
        // equals BarcodeType.nw7. For every other type both rows are skipped entirely.
        if (barcode1dLabelParts.type.getStateValue() == BarcodeType.nw7){
            MenuRow (
                title = TextUtils2.getLocalizedString("menu_barcode_property_start_code", context),
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // One 30 dp choice box is drawn per entry of labelLetters, spaced 20 dp apart.
                    // Each tap sends the part and the tapped letter to the view model, which
                    // decides the new start code.
                    Constants.DefaultStyles.labelLetters.forEach {
                        // Highlighting uses plain equality with the stored start code. If the
                        // stored value matches none of the letters, no box is highlighted, and if
                        // it matches one, only that box is.
                        val selected = barcode1dLabelParts.startCode.getStateValue() == it
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(5))
                                .background(if (selected) AppColors.selectedItemBackground else AppColors.itemBackground)
                                .size(interactSize.width.dp, interactSize.height.dp)
                                .clickableNoRipple { ChangeStartCodeAction(viewModel, barcode1dLabelParts, it)() },
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            // With unbounded wrapContentSize, the text is measured at its natural
                            // size even when that is larger than the 30 dp box, and it is aligned
                            // to the box's end edge.
                            Text(
                                text = it,
                                modifier = Modifier.wrapContentSize(Alignment.CenterEnd, unbounded = true),
                                style = TextStyle.selectableButtonStyle(10f, selected, true)
                            )
                        }
                    }
                }
            }
            drawDivider()

            MenuRow (
                title = TextUtils2.getLocalizedString("menu_barcode_property_stop_code", context),
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Mirrors the start-code picker, but compares against and updates the stop
                    // code through ChangeStopCodeAction.
                    Constants.DefaultStyles.labelLetters.forEach {
                        val selected = barcode1dLabelParts.stopCode.getStateValue() == it
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(5))
                                .background(if (selected) AppColors.selectedItemBackground else AppColors.itemBackground)
                                .size(interactSize.width.dp, interactSize.height.dp)
                                .clickableNoRipple { ChangeStopCodeAction(viewModel, barcode1dLabelParts, it)() },
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Text(
                                text = it,
                                modifier = Modifier.wrapContentSize(Alignment.CenterEnd, unbounded = true),
                                style = TextStyle.selectableButtonStyle(10f, selected, true)
                            )
                        }
                    }
                }
            }
            drawDivider()
        }

        // Shown only for parts whose canCheckDigitSetting is true. Otherwise both the row and its
        // divider are omitted.
        if (barcode1dLabelParts.canCheckDigitSetting) {
            MenuRow(
                title = TextUtils2.getLocalizedString("menu_barcode_property_check_digit", context),
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                // The icon only reflects isCheckDigit. A tap runs ToggleCheckDigitAction with the
                // part and does not flip the value locally, so the new state appears only once the
                // part's state value changes.
                CheckCircleIcon(
                    selected = barcode1dLabelParts.isCheckDigit.getStateValue(),
                    modifier = Modifier
                        .size(Constants.Dimens.checkIconSize.width.dp, Constants.Dimens.checkIconSize.height.dp)
                        .clickableNoRipple { ToggleCheckDigitAction(viewModel, barcode1dLabelParts)() }
                )
            }
            drawDivider()
        }

        // The display-text toggle is always shown, whatever the type or origin of the part. Like
        // the check digit, it shows isShowContent and sends taps to the view model.
        MenuRow(
            title = TextUtils2.getLocalizedString("menu_barcode_property_display_text", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            CheckCircleIcon(
                selected = barcode1dLabelParts.isShowContent.getStateValue(),
                modifier = Modifier
                    .size(Constants.Dimens.checkIconSize.width.dp, Constants.Dimens.checkIconSize.height.dp)
                    .clickableNoRipple { ToggleShowContentAction(viewModel, barcode1dLabelParts)() }
            )
        }

        drawDivider()
        // Keeps at least 10 dp of space below the last divider when the column is scrolled to its
        // end.
        Spacer(modifier = Modifier.heightIn(min = 10.dp))
    }
}
