/*
 * Shows the print-range settings panel of the print preview, where the user chooses all pages or a
 * start page and an end page. printRangeSettings reads the switch and input flags from
 * PrintPreviewViewModel to decide whether each page row shows greyed text, a tappable value or an
 * editable pageNumberField. pageNumberField writes the clamped number back into the Published page
 * value it receives and mirrors its TextFieldValue in viewModel.textFieldValue. Keyboard height
 * and lifecycle events are folded into one local KeyBoardState, and a lost keyboard can end page
 * input through pageInputEndAction.
 */
package printpreview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.common.KeyBoardState
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import com.epson.labeleditormobile.R

import app.ui.drawDivider
import app.ui.MenuRow
import app.ui.Switch
import app.theme.DisabledTextColor
import app.theme.PageFieldBackgroundColor
import app.theme.PageInputTextColor
import app.theme.PrintRangeBackgroundColor
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.fromAttributes
import ui.clickable.clickableNoRipple
import app.text.TextUtils2

/**
 * Editable page number for one row: every edit is turned into a number in 1..maxValue, written to
 * page, and shown again with the cursor at the end.
 */
@Composable
fun pageNumberField(
    viewModel: PrintPreviewViewModel,
    page: Published<Int>,
    maxValue: Published<Int>,
    isTextInput: Published<Boolean>
){
    // The first value comes from the view model's saved TextFieldValue if one exists; otherwise
    // the current page with all of its text selected, so the first digit typed replaces the old
    // number.
    val textState = remember {
        mutableStateOf(
            viewModel.textFieldValue.value ?: TextFieldValue(
                page.value.toString(),
                TextRange(0, page.value.toString().length)
            )
        )
    }
    val focusRequester = remember {
        FocusRequester()
    }
    // Keeps the field in step with page when page changes outside this field, for example page 3
    // shown and page set to 5 elsewhere gives "5" with the cursor after it; an empty text is left
    // alone so the user can clear the field before typing.
    if (textState.value.text != page.value.toString() && textState.value.text.length > 0) {
        textState.value = TextFieldValue(
            page.value.toString(),
            TextRange(page.value.toString().length)
        )
    }
    val value = textState.value
    // Edits are dropped entirely while isTextInput is false, so the shown text only changes
    // through the resync above.
    BasicTextField(
        value = value,
        onValueChange = { newValue ->
            if (isTextInput.value) {
                val text = newValue.text
                // A cleared field keeps its empty text and does not touch page, so page keeps its
                // last valid number until a digit is typed.
                if (text.isEmpty()) {
                    textState.value = newValue
                    viewModel.resetCompositionTextFieldValue(newValue)
                } else {
                    // Keep only digits and clamp the page number to 1..maxValue
                    val number = TextUtils2.removeCharacters(newValue.text, "0123456789", true).toIntOrNull() ?: 1
                    if (number < 1) {
                        page.value = 1
                    } else if (number in 1..maxValue.value) {
                        page.value = number
                    } else {
                        page.value = maxValue.value
                    }
                    val pageText = page.value.toString()
                    // Receives both the raw typed text and the clamped page text.
                    viewModel.validatedCheck(text, pageText)
                    // The clamped text replaces what was typed, with the cursor at its end, and is
                    // stored in the view model as well so that a field built again later starts
                    // from it through the remember block above.
                    val validated = TextFieldValue(pageText, TextRange(pageText.length))
                    textState.value = validated
                    viewModel.textFieldValue.value = validated
                }
            }
        },
        modifier = Modifier
            .fillMaxHeight()
            .width(40.dp)
            .focusRequester(focusRequester),
        textStyle = TextStyle(
            color = PageInputTextColor,
            fontSize = with(LocalDensity.current) { 14.toSp() },
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        keyboardActions = KeyboardActions(onDone = {
            viewModel.pageInputEndAction()
        }),
        singleLine = true
    )
    // Keyed on Unit, so focus is requested once when the field enters composition and not on each
    // recomposition; nothing needs releasing on dispose.
    DisposableEffect(key1 = Unit) {
        focusRequester.requestFocus()
        onDispose {
        }
    }
}

/**
 * Full print-range panel: a header with back arrow and title, then a scrollable list with the
 * all-pages switch and the start and end page rows.
 */
@Composable
fun printRangeSettings(viewModel: PrintPreviewViewModel) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // This state object is also handed to the KeyboardStateObserver made below, so both lifecycle
    // events and the keyboard checks here write to it.
    val onKeyboardState = remember {
        mutableStateOf(KeyBoardState.Close)
    }
    // Follow the software keyboard while a page number is being edited
    if (viewModel.isInputEndPage.value || viewModel.isInputStartPage.value){
        if (viewModel.keyboardHeight.getStateValue() <= 0f && onKeyboardState.value == KeyBoardState.Resume){
            onKeyboardState.value = KeyBoardState.Close
        }else if (viewModel.keyboardHeight.getStateValue() > 0f && onKeyboardState.value != KeyBoardState.Resume){
            onKeyboardState.value = KeyBoardState.Open
        }else if (viewModel.keyboardHeight.getStateValue() <= 0f && onKeyboardState.value == KeyBoardState.Open && ApplicationData.isLabelPrinting){
            onKeyboardState.value = KeyBoardState.Hide
            viewModel.pageInputEndAction()
        }
    }else {
        // With no page being edited the state always returns to Close.
        onKeyboardState.value = KeyBoardState.Close
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PrintRangeBackgroundColor)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Tapping anywhere in the header ends page input; the back-arrow row fills the width and
        // the title row is placed at the centre-end of the Box.
        Box(
            modifier = Modifier.clickableNoRipple {
                viewModel.pageInputEndAction()
            },
            contentAlignment = Alignment.CenterEnd
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
                    contentDescription = "",
                    modifier = Modifier
                        .size(25.dp)
                        .clickableNoRipple {
                            // Page input is ended first, then the range panel is closed.
                            viewModel.pageInputEndAction()
                            viewModel.isActiveSelectPrintRangeView.value = false
                        }
                )
            }
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = TextUtils2.getLocalizedString("print_preview_print_setting_range", context),
                    style = TextStyle.fromType(TextStyleType.ModalTitle)
                )
            }
        }
        drawDivider(modifier = Modifier.padding(top = 4.dp))
        // Tapping empty space in the list ends page input; the list scrolls vertically when it is
        // taller than the screen.
        Column(
            modifier = Modifier
                .background(Color.Transparent) // read from the minified name: a guess
                .clickableNoRipple {
                    viewModel.pageInputEndAction()
                }
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            MenuRow(TextUtils2.getLocalizedString("print_preview_print_setting_all_page_print", context)) {
                // The switch shows isAllPagePrint from the view model; its change handler writes
                // it and leaves page input.
                Switch(
                    checked = viewModel.isAllPagePrint.getStateValue(),
                    onCheckedChange = AllPagePrintChangeHandler(viewModel)
                )
            }
            drawDivider()
            MenuRow(TextUtils2.getLocalizedString("print_preview_print_setting_start_page", context)) {
                // Each page row has three forms: greyed text while all pages are printed, the
                // editor while that row is being edited, and otherwise a tappable value.
                if (viewModel.isAllPagePrint.getStateValue()) {
                    val type = TextStyleType.MenuRowItemContents
                    Text(
                        text = viewModel.startPage.getStateValue().toString(),
                        style = TextStyle.fromAttributes(type.fontSize, DisabledTextColor, type.isBold)
                    )
                } else if (viewModel.isInputStartPage.getStateValue()) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(70.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(PageFieldBackgroundColor),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The start page is clamped against the total page count in
                            // viewModel.pages, not against the end page.
                            pageNumberField(
                                viewModel,
                                viewModel.startPage,
                                viewModel.pages,
                                viewModel.isInputStartPage
                            )
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(70.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .clickableNoRipple {
                                // Setting the flag makes the next composition show the editor in
                                // place of this value.
                                viewModel.isInputStartPage.value = true
                            }
                            .background(PageFieldBackgroundColor),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = viewModel.startPage.getStateValue().toString(),
                                textAlign = TextAlign.Center,
                                style = TextStyle.fromType(TextStyleType.InputText)
                            )
                        }
                    }
                }
            }
            drawDivider()
            // Same three forms as the start page row, driven by isInputEndPage and endPage.
            MenuRow(TextUtils2.getLocalizedString("print_preview_print_setting_end_page", context)) {
                if (viewModel.isAllPagePrint.getStateValue()) {
                    val type = TextStyleType.MenuRowItemContents
                    Text(
                        text = viewModel.endPage.getStateValue().toString(),
                        style = TextStyle.fromAttributes(type.fontSize, DisabledTextColor, type.isBold)
                    )
                } else if (viewModel.isInputEndPage.getStateValue()) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(70.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(PageFieldBackgroundColor),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The end page is clamped against the same viewModel.pages limit.
                            pageNumberField(
                                viewModel,
                                viewModel.endPage,
                                viewModel.pages,
                                viewModel.isInputEndPage
                            )
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(70.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .clickableNoRipple {
                                // Switches this row into the editor on the next composition.
                                viewModel.isInputEndPage.value = true
                            }
                            .background(PageFieldBackgroundColor),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = viewModel.endPage.getStateValue().toString(),
                                textAlign = TextAlign.Center,
                                style = TextStyle.fromType(TextStyleType.InputText)
                            )
                        }
                    }
                }
            }
            drawDivider()
        }
    }

    // One observer per view model, reused across recompositions so the same instance is added and
    // later removed.
    val observer = remember(viewModel) {
        KeyboardStateObserver(onKeyboardState)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The observer is attached while this panel is composed and removed on dispose or when the
    // lifecycle owner changes, which restarts the effect with the new lifecycle.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
