/*
 * Draws the scrollable property panel for a 2D barcode part as a column of titled rows separated
 * by dividers. It shows a read-only type row and a value row, and for Data Matrix codes it adds
 * shape and macro selectors. Each row reads the part's current values through getStateValue while
 * composing, and the highlighted option is chosen by comparing those values with enum constants.
 * Taps are routed through action objects. Macro choices go through viewModel.changeProperty, while
 * the value row and shape buttons pass their action objects straight to the click modifiers.
 */
@file:JvmName("BarcodePropertyMenu")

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DatamatrixMacro
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts
import app.ui.MenuRow
import app.text.TextUtils2.Companion.getLocalizedString
import app.text.TextUtils2.Companion.truncateByGraphemes
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.selectableButtonStyle
import app.theme.MenuItemBackgroundColor
import app.theme.MenuSelectedColor
import app.ui.drawDivider
import ui.clickable.clickableNoRipple

/**
 * Takes the view model, which receives value and macro actions, and the 2D barcode part whose
 * type, value, shape and macro are displayed and changed.
 */
@Composable
fun BarcodePropertyMenu(viewModel: LabelEditViewModel, barcode2dLabelParts: Barcode2dLabelParts) {

    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // Button width is a fixed fraction of the screen width in dp. For example, a 360 dp screen
    // gives about 65.5 dp, so four macro buttons plus three 10 dp gaps take about 292 dp and still
    // fit on one line.
    val menuItemWidth =  (ScreenUtil.getScreenWidthDp(context) / 5.5f)

    // Height is fixed at 30 and both fields are later read as dp. Shape buttons widen this base
    // size, and macro buttons use it unchanged.
    val menuItemSize = Size(menuItemWidth, 30F)

    // Vertical scrolling keeps the lower Data Matrix rows reachable when the screen is too short
    // to show the whole column.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
        val barcodeTypeTitle = getLocalizedString("common_barcode_type", context)

        MenuRow(
            title = barcodeTypeTitle,
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // The content area is half the screen width, 180 dp on a 360 dp screen. CenterEnd
            // pushes the type name to the right edge, in line with the other rows' contents.
            Box(
                modifier = Modifier.width((ScreenUtil.getScreenWidthDp(context) / 2).dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The type is display-only: it has no click modifier, so the barcode type cannot
                // be changed from this panel.
                Text(
                    text = barcode2dLabelParts.type.getStateValue().showName,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
            }
        }
        drawDivider()

        val barcodeValueTitle = getLocalizedString("menu_barcode_property_value", context)
        MenuRow(
            title = barcodeValueTitle,
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // Import parts show their value without a click handler, so it cannot be edited here.
            // All other parts get a rounded, tappable field that hands
            // BarcodeValueClickAction(viewModel) to the click modifier.
            if (barcode2dLabelParts !is ImportLabelParts) {
                // Clip comes before background so the fill follows the 10 dp rounded corners. The
                // click modifier sits before the horizontal padding, so the padded edges also
                // respond to taps.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(MenuItemBackgroundColor)
                        .width((ScreenUtil.getScreenWidthDp(context) / 2).dp)
                        .fillMaxHeight()
                        .clickableNoRipple(onClick = ActivateTextFieldAction(viewModel))
                        .padding(horizontal = 5.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // fillMaxWidth with left alignment makes long values start at the left edge
                    // even though the box aligns its content to the end. Maximum one line with an
                    // ellipsis keeps the row height fixed.
                    Text(
                        text = barcode2dLabelParts.barcodeValue.getStateValue(),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                    )
                }
            } else {
                // Same half-screen width as the editable field, but the content is centred instead
                // of left-aligned, so import values sit in the middle of the area.
                Row(
                    modifier = Modifier.width((ScreenUtil.getScreenWidthDp(context) / 2).dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The value is first cut by truncateByGraphemes with a limit of 50. The
                    // single-line ellipsis then trims whatever still overflows the available
                    // width.
                    Text(
                        text = truncateByGraphemes(
                            barcode2dLabelParts.barcodeValue.getStateValue(),
                            50
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                    )
                }
            }
        }
        // This divider closes the value row. For non-Data Matrix parts it is the last divider
        // before the bottom spacer.
        drawDivider()

        // Shape and macro rows appear only when the state value is BarcodeType.datamatrix. For any
        // other type, the panel shows just the type and value rows.
        if (barcode2dLabelParts.type.getStateValue() == BarcodeType.datamatrix) {
            val datamatrixModelTitle =
                getLocalizedString("menu_barcode_property_datamatrix_model", context)
            MenuRow(
                title = datamatrixModelTitle,
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // At most one of these flags is true. If the model holds a shape other than
                    // square or rectangle, neither button is highlighted.
                    val radioOption1 = barcode2dLabelParts.dataMatrixModel.getStateValue() == DatamatrixShape.square
                    val radioOption2 = barcode2dLabelParts.dataMatrixModel.getStateValue() == DatamatrixShape.rectangle

                    // Shape buttons are 1.5 times the base width plus 5 dp, about 103 dp on a 360
                    // dp screen. The action object itself is passed as onClick, without going
                    // through viewModel.changeProperty.
                    Box(
                        modifier = Modifier
                            .size((menuItemSize.width * 1.5f).dp + 5.dp, menuItemSize.height.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .clickableNoRipple(onClick = SetDataMatrixSquareAction(barcode2dLabelParts))
                            .background(if (radioOption1) MenuSelectedColor else MenuItemBackgroundColor),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // The label style receives the selection flag, so the selected option's
                        // text changes together with its background. The last argument is true
                        // only when MenuTextButton's isBold equals FontWeight.Bold.
                        Text(
                            text = getLocalizedString("menu_barcode_property_datamatrix_square", context),
                            style = TextStyle.selectableButtonStyle(
                                TextStyleType.MenuTextButton.fontSize,
                                radioOption1,
                                TextStyleType.MenuTextButton.isBold == FontWeight.Bold
                            )
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size((menuItemSize.width * 1.5f).dp + 5.dp, menuItemSize.height.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .clickableNoRipple(onClick = SetDataMatrixRectangleAction(barcode2dLabelParts))
                            .background(if (radioOption2) MenuSelectedColor else MenuItemBackgroundColor),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Text(
                            text = getLocalizedString("menu_barcode_property_datamatrix_rectangle", context),
                            style = TextStyle.selectableButtonStyle(
                                TextStyleType.MenuTextButton.fontSize,
                                radioOption2,
                                TextStyleType.MenuTextButton.isBold == FontWeight.Bold
                            )
                        )
                    }
                }
            }
            // Separates the shape choice from the macro title row that follows.
            drawDivider()

            // Title only; the macro options follow in the row below
            MenuRow(
                title = getLocalizedString("menu_barcode_property_datamatrix_macro", context),
                modifier = Modifier.padding(top = 5.dp)
            ) {}
            // The row fills the full width, and the weighted spacer at its start takes up the
            // leftover space, so the four macro buttons sit flush against the right edge.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Four mutually exclusive flags, one per DatamatrixMacro value shown. Any other
                // macro value leaves every button unhighlighted.
                val radioOption1 = barcode2dLabelParts.datamatrixMacro.getStateValue() == DatamatrixMacro.none
                val radioOption2 = barcode2dLabelParts.datamatrixMacro.getStateValue() == DatamatrixMacro.fnc1
                val radioOption3 = barcode2dLabelParts.datamatrixMacro.getStateValue() == DatamatrixMacro.macro05
                val radioOption4 = barcode2dLabelParts.datamatrixMacro.getStateValue() == DatamatrixMacro.macro06

                Spacer(modifier = Modifier.weight(1f))
                // Each macro button wraps its action in viewModel.changeProperty inside a lambda.
                // Only the action class differs between the four buttons.
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty(
                                action = SetDatamatrixMacroNoneAction(barcode2dLabelParts)
                            )
                        })
                        .background(if (radioOption1) MenuSelectedColor else MenuItemBackgroundColor),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Only the "none" label is a localized string. The other three buttons show
                    // the enum's showName as it is.
                    Text(
                        text = getLocalizedString("menu_barcode_property_datamatrix_macro_none", context),
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuTextButton.fontSize,
                            radioOption1,
                            TextStyleType.MenuTextButton.isBold == FontWeight.Bold
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty(
                                action = SetDatamatrixMacroFnc1Action(barcode2dLabelParts)
                            )
                        })
                        .background(if (radioOption2) MenuSelectedColor else MenuItemBackgroundColor),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // FNC1 label comes from DatamatrixMacro.fnc1.showName, so its text follows the
                    // enum rather than the localized string table.
                    Text(
                        text = DatamatrixMacro.fnc1.showName,
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuTextButton.fontSize,
                            radioOption2,
                            TextStyleType.MenuTextButton.isBold == FontWeight.Bold
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty(
                                action = SetDatamatrixMacro05Action(barcode2dLabelParts)
                            )
                        })
                        .background(if (radioOption3) MenuSelectedColor else MenuItemBackgroundColor),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Same layout as the FNC1 button, but selection is tested with radioOption3
                    // and a tap dispatches SetDatamatrixMacro05Action.
                    Text(
                        text = DatamatrixMacro.macro05.showName,
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuTextButton.fontSize,
                            radioOption3,
                            TextStyleType.MenuTextButton.isBold == FontWeight.Bold
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty(
                                action = SetDatamatrixMacro06Action(barcode2dLabelParts)
                            )
                        })
                        .background(if (radioOption4) MenuSelectedColor else MenuItemBackgroundColor),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Last macro option; its highlight depends on radioOption4 and a tap
                    // dispatches SetDatamatrixMacro06Action.
                    Text(
                        text = DatamatrixMacro.macro06.showName,
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuTextButton.fontSize,
                            radioOption4,
                            TextStyleType.MenuTextButton.isBold == FontWeight.Bold
                        )
                    )
                }
            }

            // Closes the Data Matrix block, so this divider is drawn only for Data Matrix parts.
            drawDivider()
        }
        // Leaves at least 10 dp of empty space below the last divider, so the final row does not
        // end flush with the bottom of the scrolled content.
        Spacer(modifier = Modifier.heightIn(min = 10.dp))
    }
}
