/*
 * Builds a vertically scrolling menu with a character-spacing row and, except for date and
 * numbering parts, a line-spacing row. Each row shows the property's current stateValue as a whole
 * percent beside a StepSlider over -50 to 50. The character slider reports through
 * StretchLabelLengthDirectChangeAction and the line slider through StretchLabelLengthChangeAction,
 * both bound to the same viewModel.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.text.TextUtils2
import com.epson.labeleditorcore.common.extension.fromType
import app.ui.MenuRow
import app.ui.stepSlider
import app.ui.drawDivider
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

/**
 * 文字間隔・行間パーツメニュービュー
 *
 * @param viewModel               [LabelEditViewModel]
 * @param textLabelParts          ラベルパーツ
 */
@Composable
fun SpacingMenu(viewModel: LabelEditViewModel, textLabelParts: TextLabelParts) {
    val localContext = LocalContext.current
    // The scroll position is remembered across recompositions, so it is kept when the menu
    // redraws.
    val stateVertical = rememberScrollState()
    Column(Modifier.fillMaxWidth().verticalScroll(stateVertical)) {
        MenuRow(
            title = TextUtils2.getLocalizedString("menu_spacing_char_spacing", localContext),
            modifier = Modifier.padding(vertical = 10.dp),
            content = {
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // toInt truncates toward zero, so a stateValue of -12.7 shows as -12%; the
                    // fixed 50 dp width keeps the slider in place as the text length changes.
                    Text(textLabelParts.charSpacing.stateValue.toInt().toString() + "%", modifier = Modifier.width(50.dp), style = TextStyle.fromType(TextStyleType.MenuRowItemContents), textAlign = TextAlign.Center)
                    // The slider is bound to charSpacing over -50..50, and isSliderChanging is
                    // read from the view model on every recomposition and handed in as change.
                    stepSlider(publishedValue = textLabelParts.charSpacing, range = -50f..50f, onChange = StretchLabelLengthDirectChangeAction(viewModel), isSliderChanging = viewModel.isSliderChanging())
                }
            }
        )
        drawDivider()
        // DateLabelParts and NumberingLabelParts match the empty branch; every other
        // TextLabelParts subtype falls to else and gets the line-spacing row.
        when (textLabelParts) {
            is DateLabelParts, is NumberingLabelParts -> {
                // 日付と連番では行間のメニューを表示させない
            }
            else -> {
                MenuRow(
                    title = TextUtils2.getLocalizedString("menu_spacing_line_spacing", localContext),
                    modifier = Modifier.padding(vertical = 10.dp),
                    content = {
                        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(textLabelParts.lineSpacing.stateValue.toInt().toString() + "%", modifier = Modifier.width(50.dp), style = TextStyle.fromType(TextStyleType.MenuRowItemContents), textAlign = TextAlign.Center)
                            // Same range as character spacing, but the action is
                            // StretchLabelLengthChangeAction rather than the Direct variant used
                            // above.
                            stepSlider(publishedValue = textLabelParts.lineSpacing, range = -50f..50f, onChange = StretchLabelLengthChangeAction(viewModel), isSliderChanging = viewModel.isSliderChanging())
                        }
                    }
                )
                // This divider sits inside the else branch, so date and numbering parts end with
                // the divider under the character-spacing row.
                drawDivider()
            }
        }
    }
}
