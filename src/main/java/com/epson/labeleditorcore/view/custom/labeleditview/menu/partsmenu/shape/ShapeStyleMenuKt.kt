/*
 * Builds a scrollable Compose menu that edits the style of one ShapeLabelParts: its line pattern,
 * its line width and, for shapes other than a line, its fill. The selected look of every option is
 * read back from the part's own properties each time the menu composes. Every user action goes
 * through LabelEditViewModel.changeProperty (the line, fill and slider handlers), so the menu
 * holds no state apart from its scroll position. The width section also reads the saved unit
 * preference to choose between showing the stored millimetre value and converting it to inches.
 * The sections are stacked top to bottom, and each one is followed by a MenuDivider.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import com.epson.labeleditorcore.common.util.LabelUnit
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditormobile.R
import app.ui.drawDivider
import app.ui.MenuRow
import app.ui.stepSlider
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.selectableButtonStyle
import app.theme.MenuItemSelectedColor
import app.theme.MenuItemUnselectedColor
import ui.clickable.clickableNoRipple

@Composable
fun ShapeStyleMenu(
    viewModel: LabelEditViewModel,
    shapeLabelParts: ShapeLabelParts
) {
    // The context is used for both the localized section titles and the shared-preferences lookup
    // in the width section.
    val context = LocalContext.current
    // The scroll state is remembered so the position survives recomposition, and verticalScroll
    // lets the column grow past the screen when the fill section is shown.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        MenuRow(
            title = localizedString("menu_shape_style_line_mode", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The solid option's background and drawable both test the same lineType
                // comparison, so the highlight and the icon always agree on which option is
                // selected.
                Box(
                    modifier = Modifier
                        .size(85.dp, 30.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(
                            if (shapeLabelParts.lineType.stateValue == ShapeLabelParts.LineType.solid) {
                                MenuItemSelectedColor
                            } else {
                                MenuItemUnselectedColor
                            }
                        )
                        .clickableNoRipple {
                            // The change goes through the view model and not straight into
                            // lineType, and this composable never writes the selection itself.
                            // Tapping the already selected option still makes the call.
                            SolidLineSelected(viewModel, shapeLabelParts)()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(
                            if (shapeLabelParts.lineType.stateValue == ShapeLabelParts.LineType.solid) {
                                R.drawable.shape_line_solid_selected
                            } else {
                                R.drawable.shape_line_solid
                            }
                        ),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(2.dp)
                    )
                }
                // The dot option mirrors the solid one, with only the compared LineType, the
                // drawables and the handler that sets the line type differing. A layout change to
                // one box needs the same change in the other to keep them aligned.
                Box(
                    modifier = Modifier
                        .size(85.dp, 30.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(
                            if (shapeLabelParts.lineType.stateValue == ShapeLabelParts.LineType.dot) {
                                MenuItemSelectedColor
                            } else {
                                MenuItemUnselectedColor
                            }
                        )
                        .clickableNoRipple {
                            DotLineSelected(viewModel, shapeLabelParts)()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(
                            if (shapeLabelParts.lineType.stateValue == ShapeLabelParts.LineType.dot) {
                                R.drawable.shape_line_dot_selected
                            } else {
                                R.drawable.shape_line_dot
                            }
                        ),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(2.dp)
                    )
                }
            }
        }
        drawDivider()

        MenuRow(
            title = localizedString("menu_shape_style_line_width", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // Saved unit preference; falls back to the context-derived unit, then to the default unit
            val prefs = context.getSharedPreferences("LabelEditorMobilePreference", 0)
            // A stored "Unit" entry takes priority, then the locale unit, then SupportedUnit.defaultUnit().
            // When the key is absent, the stored entry is never parsed.
            val defaultUnit: SupportedUnit = if (!prefs.contains("Unit")) {
                SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.defaultUnit()!!
            } else {
                // If fromRawValue returns null for an unrecognised stored string, the code falls
                // through to the same chain used when no entry is stored.
                SupportedUnit.fromRawValue(prefs.getString("Unit", "")!!)
                    ?: SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context))
                    ?: SupportedUnit.defaultUnit()!!
            }

            // The when is an expression with no else, so the compiler requires it to cover every
            // SupportedUnit, and adding a unit means adding a branch here. In mm the stored width
            // is printed directly, so a width of 2.0 becomes "2.0". String.format uses the default
            // locale, so the decimal separator can be a comma.
            val lineWidthText = when (defaultUnit) {
                SupportedUnit.mm -> String.format(
                    "%.1f",
                    shapeLabelParts.lineWidth.stateValue
                )

                // Three decimals are used because converted inch values are small, so a converted
                // 0.019685 renders as "0.020".
                SupportedUnit.inch -> String.format(
                    "%.3f",
                    UnitUtil.MMToIn(shapeLabelParts.lineWidth.stateValue.toDouble())
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The number and the unit's rawValue are joined with no space between them. The
                // fixed 50 dp width keeps the slider from shifting as the label's length changes.
                Text(
                    text = "${lineWidthText}${defaultUnit.rawValue}",
                    modifier = Modifier.width(50.dp),
                    textAlign = TextAlign.Center,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
                // The slider edits lineWidth directly in its stored millimetre unit from 0.1 to
                // 5.0 in steps of 0.1, so in inch mode the label shows the conversions of those
                // millimetre steps. The callback asks the view model to commit the change, and
                // isSliderChanging is passed through as the slider's changing state.
                stepSlider(
                    shapeLabelParts.lineWidth,
                    0.1f..5.0f,
                    0.1f,
                    { viewModel.changeProperty() },
                    isSliderChanging = viewModel.isSliderChanging
                )
            }
        }
        drawDivider()

        // A line has no fill
        if (shapeLabelParts.shape.value != ShapeLabelParts.ShapeType.Line) {
            // When the shape is Line, this section and its trailing divider are both left out of
            // the composition. This check reads shape.value, while the other options read
            // stateValue.
            MenuRow(
                title = localizedString("menu_shape_style_fill", context),
                modifier = Modifier.padding(vertical = 10.dp)
            ) {
                // One text style type is shared so that all three fill labels use the same font
                // size.
                val type = TextStyleType.MenuShapeFillRowItemName
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The clear option's background and its label style both test fillType against
                    // clear, so the two always change together.
                    Box(
                        modifier = Modifier
                            .size(85.dp, 30.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (shapeLabelParts.fillType.stateValue == ShapeLabelParts.FillType.clear) {
                                    MenuItemSelectedColor
                                } else {
                                    MenuItemUnselectedColor
                                }
                            )
                            .clickableNoRipple {
                                ClearFillTypeChange(viewModel, shapeLabelParts)()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The selected flag passed to menuItemStyle lets the label's style follow
                        // the selection in step with the box background.
                        Text(
                            text = localizedString("menu_shape_style_fill_clear", context),
                            style = TextStyle.selectableButtonStyle(
                                type.fontSize,
                                shapeLabelParts.fillType.stateValue == ShapeLabelParts.FillType.clear,
                                true
                            )
                        )
                    }
                    // The black option mirrors the clear one, with only the compared FillType, the
                    // label key and the handler that sets the fill changing.
                    Box(
                        modifier = Modifier
                            .size(85.dp, 30.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (shapeLabelParts.fillType.stateValue == ShapeLabelParts.FillType.black) {
                                    MenuItemSelectedColor
                                } else {
                                    MenuItemUnselectedColor
                                }
                            )
                            .clickableNoRipple {
                                BlackFillTypeChange(viewModel, shapeLabelParts)()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = localizedString("menu_shape_style_fill_black", context),
                            style = TextStyle.selectableButtonStyle(
                                type.fontSize,
                                shapeLabelParts.fillType.stateValue == ShapeLabelParts.FillType.black,
                                true
                            )
                        )
                    }
                    // The white option follows the same pattern, and the three fill options are
                    // mutually exclusive because each one tests a single fillType value.
                    Box(
                        modifier = Modifier
                            .size(85.dp, 30.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (shapeLabelParts.fillType.stateValue == ShapeLabelParts.FillType.white) {
                                    MenuItemSelectedColor
                                } else {
                                    MenuItemUnselectedColor
                                }
                            )
                            .clickableNoRipple {
                                WhiteFillTypeChange(viewModel, shapeLabelParts)()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = localizedString("menu_shape_style_fill_white", context),
                            style = TextStyle.selectableButtonStyle(
                                type.fontSize,
                                shapeLabelParts.fillType.stateValue == ShapeLabelParts.FillType.white,
                                true
                            )
                        )
                    }
                }
            }
            // The divider sits inside the if, so hiding the fill section leaves no divider after
            // it.
            drawDivider()
        }
    }
}
