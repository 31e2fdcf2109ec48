/*
 * Renders the text field that sends each keystroke to whichever label parts have focus in the view
 * model, cleaning and limiting the text by part type before storing it. The local field state
 * starts from the view model's saved TextFieldValue, or else from text with the caret at its end.
 * A TextFieldRestorer sharing that same state is registered on the lifecycle while the composable
 * is shown. Edits are processed only while isActiveTextField is true. The corrected value is
 * written to both local and view-model state, and the caret moves to the end whenever correction
 * changed the input.
 */
package app.pages.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.theme.TextFieldBackground
import app.text.graphemeCount
import app.text.removeCharacters as removeChars
import app.text.toNumericString as sanitizeDecimal
import app.text.truncateByGraphemes
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

@Composable
fun LabelTextField(
    text: String,
    isShowPlaceHolder: MutableState<Boolean>,
    isTextFieldFocused: MutableState<Boolean>,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    viewModel: LabelEditViewModel
) {
    val focusRequester = remember { FocusRequester() }
    // Because remember has no keys, this start value is computed once; later changes to text or
    // viewModel.textFieldValue do not reset it. For example, text "AB" with no saved value starts
    // with the caret at 2.
    val textFieldValueState = remember {
        mutableStateOf(
            viewModel.textFieldValue.value
                ?: TextFieldValue(text, selection = TextRange(text.length))
        )
    }
    val textFieldValue = textFieldValueState.value
    // This runs during every composition, so the placeholder flag always follows whether the
    // current text is empty.
    isShowPlaceHolder.value = textFieldValue.text.isEmpty()

    // It is keyed on viewModel, so a new view model gets a new restorer bound to the same
    // textFieldValueState.
    val restorer = remember(viewModel) {
        TextFieldRestorer(textFieldValueState, viewModel, text)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on lifecycle. When the owner changes, the old observer is removed and
    // focus is requested again after the new one is added.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(restorer)
        focusRequester.requestFocus()
        onDispose {
            lifecycle.removeObserver(restorer)
        }
    }

    val currentValue = textFieldValueState.value
    val textStyle = TextStyle(
        fontSize = with(LocalDensity.current) { 16.dp.toSp() },
        fontWeight = FontWeight.W800
    )
    val modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(6.dp))
        .background(TextFieldBackground)
        .padding(start = 4.dp, top = 5.dp, end = 8.dp, bottom = 5.dp)
        .focusRequester(focusRequester)
        .onFocusChanged { focusState ->
            isTextFieldFocused.value = focusState.isFocused
        }

    BasicTextField(
        value = currentValue,
        onValueChange = { newTextFieldValue ->
            if (viewModel.isActiveTextField.value) {
                // inputText carries the corrected text through the branches. originalText is later
                // compared with it to decide whether the field value must be replaced.
                var inputText = newTextFieldValue.text
                var originalText = inputText
                // map is used only for its side effects. A null focusParts skips every branch and
                // leaves the input unchanged. With several focused parts, inputText passes through
                // each branch in turn.
                viewModel.focusParts?.map { parts ->
                    when (parts) {
                        is NumberingLabelParts -> {
                            // Numbering values go through removeChars with "\n" only when a
                            // newline is present, before any per-field limit is applied.
                            if (inputText.contains("\n")) {
                                inputText = inputText.removeChars("\n", false)
                            }
                            // Each branch returns the MutableState to be updated, and the
                            // assignment after the when stores inputText into it.
                            when (parts.editText.value) {
                                NumberingLabelParts.EditText.Start -> {
                                    // Start keeps at most 9 graphemes after sanitizeDecimal, and
                                    // Step keeps at most 5.
                                    inputText = inputText.sanitizeDecimal().truncateByGraphemes(9)
                                    parts.start
                                }
                                NumberingLabelParts.EditText.Step -> {
                                    inputText = inputText.sanitizeDecimal().truncateByGraphemes(5)
                                    parts.step
                                }
                                NumberingLabelParts.EditText.Page -> {
                                    // Leading zeros are trimmed first, so "007" becomes "7". "000"
                                    // becomes empty, which skips the filter and stores an empty
                                    // string into pagesText.
                                    inputText = inputText.trimStart('0')
                                    if (inputText.isNotEmpty()) {
                                        inputText = inputText.removeChars("0123456789", true)
                                            .truncateByGraphemes(2)
                                    }
                                    viewModel.pagesText
                                }
                                NumberingLabelParts.EditText.Prefix -> {
                                    // Prefix and suffix are only capped at 9 graphemes. Typing a
                                    // tenth grapheme leaves 9, and the caret moves to 9.
                                    if (inputText.graphemeCount() > 9)
                                        inputText = inputText.truncateByGraphemes(9)
                                    parts.prefix
                                }
                                NumberingLabelParts.EditText.Suffix -> {
                                    if (inputText.graphemeCount() > 9)
                                        inputText = inputText.truncateByGraphemes(9)
                                    parts.suffix
                                }
                            }.value = inputText
                        }
                        is TableLabelParts -> {
                            (parts.focusCell.value)?.let { cell ->
                                val value = cell.cellText
                                // Table cell text is capped at 500 graphemes. If no cell has
                                // focus, nothing is stored, but inputText still drives the
                                // display.
                                if (500 < inputText.graphemeCount()) {
                                    inputText = inputText.truncateByGraphemes(500)
                                }
                                value.value = inputText
                                // updateCell runs after cellText is assigned, so it sees the new
                                // text.
                                cell.updateCell()
                            }
                        }
                        is TextLabelParts -> {
                            // The cap is tested on the raw newTextFieldValue.text, not on text
                            // already changed by an earlier branch.
                            if (500 < newTextFieldValue.text.graphemeCount()) {
                                inputText = newTextFieldValue.text.truncateByGraphemes(500)
                            }
                            parts.text.value = inputText

                            // Number of lines up to the caret position
                            val inputLineCount = inputText.take(newTextFieldValue.selection.end).split("\n")
                            // For "ab\ncd" with the caret at 4, take gives "ab\nc", which splits
                            // into 2 lines. selection.end comes from the raw value, and take stops
                            // at the text's length if the text was truncated.
                            viewModel.inputLineNumber = inputLineCount.size
                            // The label length is recomputed only after the text and line number
                            // are set.
                            viewModel.stretchLabelLength()
                        }
                        is BarcodeLabelParts -> {
                            // Barcode handling starts again from the raw input, not from
                            // inputText.
                            var barcodeText = newTextFieldValue.text
                            if (parts.type.value == BarcodeType.code39) {
                                // originalText is also uppercased, so validatedCheck and the
                                // replacement check below treat the uppercased text as the
                                // original.
                                originalText = barcodeText.uppercase()
                                barcodeText = originalText
                            }

                            // The inputMaxValue cap is applied before the type restriction.
                            if (parts.getInputMaxValue() < barcodeText.graphemeCount()) {
                                barcodeText = barcodeText.truncateByGraphemes(parts.getInputMaxValue())
                            }

                            // 2D barcodes pass their data-matrix model to the type's restriction;
                            // other barcodes pass only the text.
                            barcodeText = when (parts) {
                                is Barcode2dLabelParts ->
                                    parts.type.value.getRestrictionValue(barcodeText, parts.dataMatrixModel.value)
                                else -> parts.type.value.getRestrictionValue(barcodeText)
                            }

                            if (newTextFieldValue.text != barcodeText) {
                                // 入力が有効な文字でも妥当性で無効になった場合、文字を消す以外妥当な文字はないので画面表示に反映
                                inputText = barcodeText
                            }
                            // barcodeValue always receives the restricted text, even when the
                            // display keeps the raw input.
                            parts.barcodeValue.value = barcodeText
                        }
                        else -> Unit
                    }
                }
                val correctedText = inputText
                // The editing flag is set when the result differs from the text parameter passed
                // in, not from the previous keystroke.
                if (text != correctedText) viewModel.setLabelEditing(true)
                viewModel.validatedCheck(originalText, correctedText)
                // A correction replaces the value with a fresh one whose caret is at the end,
                // dropping any selection or composition. The new value is also saved to
                // viewModel.textFieldValue.
                if (originalText != correctedText) {
                    TextFieldValue(text = correctedText, selection = TextRange(correctedText.length)).let {
                        textFieldValueState.value = it
                        viewModel.textFieldValue.value = it
                    }
                } else {
                    // An unchanged input keeps the raw value, so its caret and composition
                    // survive.
                    textFieldValueState.value = newTextFieldValue
                    viewModel.resetCompositionTextFieldValue(newTextFieldValue)
                }
            }
        },
        modifier = modifier,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions
    )
}
