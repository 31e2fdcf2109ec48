/*
 * Builds the import panel that previews tabular data held in the view model, lets the user choose
 * a first row, a row count and, when the data has one, a separator, and then hands the chosen
 * slice to the view model. All state lives in Published fields on LabelEditViewModel: ImportMenu
 * reads them for display and writes them from taps. RowNumberField edits one row-number field at a
 * time, and maxRowNumber gives that field's upper bound. A number field is shown only while its
 * input flag is true. Tapping elsewhere, Cancel or OK clears both flags, and Cancel or OK also
 * replaces importData with an empty ImportData.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.SeparatedType

import app.ui.MenuRow
import app.ui.PickerItem
import app.ui.Switch
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.InputBackgroundColor
import app.theme.inputTextColor
import app.ui.drawDivider
import app.ui.showSelectionPicker
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled

/**
 * Recomposes from the stateValue reads of the view model's Published fields. The OK button's style
 * and clickableArea both get importStartRow > 0, so a start row of 0 is shown but not offered for
 * import.
 */
@Composable
fun ImportMenu(
    viewModel: LabelEditViewModel
) {
    // Used only to resolve localized strings and the screen width for the separator picker.
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // Both scroll states are remembered here and passed down, so ImportTable keeps its position
    // when this menu recomposes.
    val tableScrollState = rememberLazyListState()

    // メニューの入力状態の初期化
    fun initialize() {
        // Turning both flags off swaps any open RowNumberField back to plain text. That disposes
        // the field and lets its onDispose restore a value that was left empty.
        viewModel.isImportStartRowInput.value = false
        viewModel.isImportMaxRowInput.value = false
    }

    // A tap anywhere in the menu ends number entry through initialize.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoRipple { initialize() }
    ) {
        Row(
            modifier = Modifier
                .padding(20.dp)
                .height(30.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = localizedString("common_cancel", context),
                style = TextStyle.fromType(TextStyleType.HalfModalActionButton),
                modifier = Modifier
                    .padding(end = 5.dp)
                    .width(90.dp)
                    .clickableNoRipple {
                        // Cancel discards the loaded data without calling setColumnData.
                        initialize()
                        viewModel.importData.value = ImportData()
                    },
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.width(10.dp))

            // The title shows the loaded data's name, cut to one line with an ellipsis.
            Text(
                text = viewModel.importData.stateValue.name,
                style = TextStyle.fromType(TextStyleType.HalfModalActionButton),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.width(10.dp))

            // The slice start turns the 1-based start row into an index: without a title row it
            // subtracts 1, and with one it does not, because index 0 is the title. The end is the
            // start plus importRows, capped at the data size. Example: with 10 rows, no title,
            // start 3 and rows 5, the slice is 2..<7. With the title on, the same inputs give
            // 3..<8, and start 8 with rows 5 gives 8..<10.
            Text(
                text = localizedString("common_ok", context),
                style = TextStyle.fromType(
                    TextStyleType.HalfModalActionButton,
                    viewModel.importStartRow.stateValue > 0
                ),
                modifier = Modifier
                    .padding(start = 5.dp)
                    .width(90.dp)
                    .clickableWithEnabled(viewModel.importStartRow.stateValue > 0) {
                        // 取込実行
                        val toImportData: MutableList<MutableList<String>> =
                            viewModel.importData.value.convertedData.slice(
                                (viewModel.importStartRow.value
                                        - if (viewModel.isImportUseTitle.value == false) 1 else 0)
                                        ..<minOf(
                                    (viewModel.importStartRow.value
                                            - if (viewModel.isImportUseTitle.value == false) 1 else 0)
                                            + viewModel.importRows.value,
                                    viewModel.importData.value.convertedData.size
                                )
                            ).map { it.toMutableList() }.toMutableList()

                        // The column limit is taken from the first selected row: its last index,
                        // capped at 255, so at most 256 columns are kept. A row of 300 cells
                        // yields 255, and a row of 4 cells yields 3.
                        val maxColumnCount = minOf(toImportData[0].size - 1, 255)

                        // The title row is inserted after the limit is computed, so the title is
                        // trimmed to the width of the data rows, not the other way round.
                        if (viewModel.isImportUseTitle.value == true) {
                            toImportData.add(0, viewModel.importData.value.convertedData[0].toMutableList())
                        }

                        // 項目数分カットする
                        if (toImportData.count() > 0) {
                            for (index in 0..<toImportData.count()) {
                                // Each row keeps indices 0..min(its last index, limit). Shorter
                                // rows stay whole, longer ones lose trailing cells, and the
                                // trimmed copy replaces the row in place.
                                toImportData[index] = toImportData[index].slice(
                                    0..minOf(toImportData[index].size - 1, maxColumnCount)
                                ).toMutableList()
                            }
                        }

                        viewModel.isOpenImportMenu.value = true
                        // Hands the trimmed rows and the title flag to setColumnData, with
                        // isOpenImportMenu already set to true.
                        viewModel.setColumnData(
                            ImportColumnData(toImportData, viewModel.isImportUseTitle.value!!),
                            false
                        )
                        // Afterwards the inputs close and importData is emptied, just as Cancel
                        // does.
                        initialize()
                        viewModel.importData.value = ImportData()
                    },
                textAlign = TextAlign.Center
            )
        }

        // The table takes the remaining height through weight, while the rows below keep their own
        // heights.
        Column(
            modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // table
            val tableData: MutableList<MutableList<String>> =
                if (viewModel.importData.value.convertedData.isEmpty()) {
                    // Empty data becomes one empty row, so ImportTable always receives at least
                    // one row.
                    mutableListOf(arrayListOf())
                } else {
                    viewModel.importData.value.convertedData.map { it.toMutableList() }.toMutableList()
                }
            ScrollableImportTable(
                viewModel,
                viewModel.isImportUseTitle.stateValue,
                tableData,
                viewModel.importStartRow.stateValue,
                viewModel.importRows.stateValue,
                scrollState,
                tableScrollState,
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
            )

            // Toggling the title flag changes both the OK slice offset and maxRowNumber's StartRow
            // bound, so importStartRow is brought within the new bound.
            MenuRow(
                title = localizedString("menu_import_use_title", context),
                content = {
                    Switch(
                        checked = viewModel.isImportUseTitle.stateValue,
                        onCheckedChange = {
                            viewModel.isImportUseTitle.value = it
                            viewModel.importStartRow.value = minOf(viewModel.importStartRow.value,
                                maxRowNumber(RowNumberType.StartRow, viewModel, viewModel.isImportUseTitle))
                        }
                    )
                }
            )
            drawDivider()

            // 「読み出し開始行」行
            MenuRow(
                title = localizedString("menu_import_start_row", context),
                content = {
                    if (viewModel.isImportStartRowInput.stateValue) {
                        // While the flag is on, an editable RowNumberField bound to importStartRow
                        // is shown. The flag is passed in as well, so the field can end its own
                        // input.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(70.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(InputBackgroundColor),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(6.dp),
                                horizontalArrangement = Arrangement.Center
                            ) {
                                RowNumberField(
                                    viewModel,
                                    viewModel.isImportUseTitle,
                                    viewModel.importStartRow,
                                    viewModel.isImportStartRowInput,
                                    RowNumberType.StartRow,
                                    viewModel.inputImportDefaultValue.stateValue,
                                )
                            }
                        }
                    } else {
                        // In display mode the whole rounded box is the tap target that opens
                        // editing.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(70.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickableNoRipple {
                                    SetImportStartRowInputAction(viewModel)()
                                }
                                .background(InputBackgroundColor),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(6.dp),
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Text(
                                    text = viewModel.importStartRow.stateValue.toString(),
                                    textAlign = TextAlign.Center,
                                    style = TextStyle.fromType(TextStyleType.InputText)
                                )
                            }
                        }
                    }
                }
            )

            drawDivider()

            // 「取り込み対象行数」行
            MenuRow(
                title = localizedString("menu_import_import_rows", context),
                content = {
                    //テキスト入力可
                    if (viewModel.isImportMaxRowInput.stateValue) {
                        // This is the same pair as the start-row row, bound to importRows and
                        // isImportMaxRowInput, with the ImportRow bounds of 1 to 99.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(70.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(InputBackgroundColor),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(6.dp),
                                horizontalArrangement = Arrangement.Center
                            ) {
                                RowNumberField(
                                    viewModel,
                                    viewModel.isImportUseTitle,
                                    viewModel.importRows,
                                    viewModel.isImportMaxRowInput,
                                    RowNumberType.ImportRow,
                                    viewModel.inputImportDefaultValue.stateValue,
                                )
                            }
                        }
                    } else {
                        //テキスト入力不可
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(70.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickableNoRipple {
                                    SetImportMaxRowInputAction(viewModel)()
                                }
                                .background(InputBackgroundColor),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(6.dp),
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Text(
                                    text = viewModel.importRows.stateValue.toString(),
                                    textAlign = TextAlign.Center,
                                    style = TextStyle.fromType(TextStyleType.InputText)
                                )
                            }
                        }
                    }
                }
            )

            drawDivider()

            //「区切り文字」行
            if (viewModel.importData.stateValue.separatedType.stateValue != SeparatedType.None) {
                // The separator row is hidden for data whose type is SeparatedType.None. The
                // picker writes the choice back into importData's own separatedType field, and its
                // width is a third of the screen width in dp.
                MenuRow(
                    title = localizedString("menu_import_import_separated_char", context),
                    content = {
                        showSelectionPicker(
                            modifier = Modifier.width((ScreenUtil.getScreenWidthDp(context) / 3).dp),
                            selection = Published(
                                viewModel.importData.stateValue.separatedType.stateValue,
                                didSet = { separatedType, _, _ ->
                                    viewModel.importData.value.separatedType.value = separatedType
                                }
                            ),
                            PickerItem(
                                localizedString("menu_import_import_separated_char_comma", context),
                                SeparatedType.Comma
                            ),
                            PickerItem(
                                localizedString("menu_import_import_separated_char_tab", context),
                                SeparatedType.Tab
                            )
                        )
                    }
                )
            }
        }
    }
}

/**
 * Edits one Published<Int> row number and clamps each keystroke into a valid range. It mirrors the
 * text in viewModel.textFieldValue, so a field created again starts from what was last typed.
 */
@Composable
fun RowNumberField(
    viewModel: LabelEditViewModel,
    isTitle: Published<Boolean>,
    row: Published<Int>,
    isTextInput: Published<Boolean>,
    rowNumberType: RowNumberType,
    inputImportDefaultValue: Int
) {

    // Starts from the view model's stored TextFieldValue if there is one. Otherwise it starts from
    // the current number with all of it selected, so the first digit typed replaces it.
    val textFieldValue =
        remember { mutableStateOf(viewModel.textFieldValue.value ?: TextFieldValue(
            text = row.value.toString(),
            selection = TextRange(start = 0, end = row.value.toString().length)
        )) }

    // Focus is requested once in the DisposableEffect below, so the field has focus as soon as it
    // appears.
    val focusRequester = remember { FocusRequester() }

    // This flag is true while the text is empty and is read on dispose to restore the default. It
    // is remembered, so the dispose reads what the latest edit set; nothing reads it while
    // composing, so changing it triggers no recomposition.
    var isInputMaxOver by remember { mutableStateOf(false) }

    BasicTextField(
        value = textFieldValue.value,
        onValueChange = w@ { it ->

            if (!isTextInput.value!!) {
                // Edits that arrive after input was ended are ignored.
                return@w
            }

            // 入力値をチェック
            if (it.text.isEmpty()) {
                // Empty text is stored as it is and row is left unchanged, so the user can clear
                // the field and retype.
                isInputMaxOver = true
                val toModelData = TextFieldValue(
                    text = "",
                    selection = TextRange(start = 0, end = 0)
                )
                textFieldValue.value = toModelData
                viewModel.textFieldValue.value = toModelData
            } else {
                // A newline in the text ends input instead of changing the value.
                val isNotNumber = it.text.contains("\n")
                // 無効な文字の排除
                var toText = it.text.filter {
                    "0123456789".indexOf(it, ignoreCase = true) >= 0
                }

                // 0値に対応
                val maxInputValue = maxRowNumber(rowNumberType, viewModel, isTitle)
                val maxLength = maxInputValue.toString().length
                // Digits are cut to the length of the maximum, plus one more unless the raw text
                // starts with 0, so an over-long value can still be typed and then clamped. With a
                // maximum of 99, "123" keeps all three digits and becomes 99. "0123" keeps "01",
                // which parses as 1, and the field shows "01".
                toText =
                    toText.take(maxLength + if (it.text.substring(0, 1) != "0") 1 else 0) // 入力文字数の制御

                if (isNotNumber) {
                    // The text field value is left as it was. Turning the flag off swaps this
                    // field for plain text, which disposes it.
                    isTextInput.value = false
                } else {
                    // The lower bound is 0 only for a start row with no data rows, meaning empty
                    // data or a single row that is the title. In every other case it is 1.
                    val minRowNumber =
                        if (rowNumberType == RowNumberType.StartRow && ((viewModel.importData.value.convertedData.isEmpty() ||
                                    ((viewModel.importData.value.convertedData.size == 1) && (isTitle.value == true))))
                        ) {
                            0
                        } else {
                            1
                        }

                    val maxRowNumber = maxRowNumber(rowNumberType, viewModel, isTitle)
                    // 行番号範囲外のバリデーション
                    val rowNumberIntValue = toText.toIntOrNull() ?: minRowNumber
                    // Text with no digits left parses as null and falls back to minRowNumber
                    // before clamping.
                    val newRowNumber: Int

                    // Out-of-range values are clamped, and the text is rewritten to the bound so
                    // the field shows the stored number rather than the typed one. Example for
                    // ImportRow: 0 becomes 1, 150 becomes 99, and 42 stays.
                    when {
                        rowNumberIntValue < minRowNumber -> {
                            newRowNumber = minRowNumber
                            toText = minRowNumber.toString()
                        }

                        rowNumberIntValue in minRowNumber..maxRowNumber -> {
                            newRowNumber = rowNumberIntValue
                        }

                        else -> {
                            newRowNumber = maxRowNumber
                            toText = maxRowNumber.toString()
                        }
                    }

                    // Row is written on every accepted keystroke, not only when input ends.
                    // Clearing isInputMaxOver keeps onDispose from restoring the default.
                    row.value = newRowNumber
                    isInputMaxOver = false

                    // validatedCheck receives both the raw text and the corrected text.
                    viewModel.validatedCheck(it.text, toText)

                    // The cursor goes to the end of the corrected text. The value is stored both
                    // locally and in the view model, as in the empty case.
                    val toWTextData = TextFieldValue(
                        text = toText,
                        selection = TextRange(
                            start = toText.length,
                            end = toText.length
                        )
                    )
                    textFieldValue.value = toWTextData
                    viewModel.textFieldValue.value = toWTextData
                }
            }
        },
        modifier = Modifier
            .fillMaxHeight()
            .width(40.dp)
            .focusRequester(focusRequester),
        textStyle = TextStyle(
            color = inputTextColor,
            fontSize = with(LocalDensity.current) { 14.toSp() },
            fontWeight = FontWeight.W800,
            textAlign = TextAlign.Center
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )

    // TextField エフェクト処理
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs once, when the field enters composition.
        focusRequester.requestFocus()
        onDispose {
            // 空欄のまま入力を終えた場合は既定値に戻す
            if (isInputMaxOver) {
                // The default restored here is the value that was passed in when this field was
                // composed.
                row.value = inputImportDefaultValue
                textFieldValue.value = TextFieldValue(inputImportDefaultValue.toString())
            }
        }
    }
}

/**
 * Gives the upper bound for a row-number field. ImportRow is fixed at 99. StartRow is the number
 * of data rows, leaving out the title row when the flag is on, and capped at 999. Example: 11 rows
 * with the title on give 10, and without it 11; 1500 rows give 999 either way.
 */
private fun maxRowNumber(
    rowNumberType: RowNumberType,
    model: LabelEditViewModel,
    refIsExistsHeaderValue: Published<Boolean>
): Int {
    return when (rowNumberType) {
        RowNumberType.StartRow -> {
            if (model.importData.value.convertedData.size > 999) {
                999
            } else {
                val importDataDefaultStartRow = model.importData.value.convertedData.size
                if (refIsExistsHeaderValue.value == true) {
                    // maxOf keeps the bound at 0 when the title flag is on but there are no rows
                    // at all.
                    maxOf(importDataDefaultStartRow - 1, 0)
                } else {
                    importDataDefaultStartRow
                }
            }
        }

        RowNumberType.ImportRow -> 99
    }
}
