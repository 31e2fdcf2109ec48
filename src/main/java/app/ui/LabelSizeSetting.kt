/*
 * Builds the label size settings panel: an automatic/manual length switch with an editable length,
 * an editable horizontal margin, a tape width box that opens a picker, and a printer button. All
 * state lives in the view model. The flags isInputLabelLength, isInputHorizontalMargin and
 * isShowPicker choose which control is active, and every tap handler sets all three so at most one
 * is on. While a field is edited, each keystroke passes through trimLengthInput, is parsed with
 * the locale's DecimalFormat, and is then bounded and converted to millimetres by clampLength
 * before it is stored. maxHorizontalMargin derives the margin limit from the current length
 * setting.
 */
package app.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.text.TextUtils2
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus
import com.epson.labeleditorcore.viewmodel.ViewModelBase
import com.epson.labeleditormobile.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParsePosition
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round as rint
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.theme.ActiveButtonColor
import app.theme.DisabledTextColor
import app.theme.InputBackgroundColor
import logging.AppLogger
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled

/**
 * Draws the panel and wires each control to view-model state. Stored lengths and margins are
 * always millimetres, while the text fields show and accept the resolved display unit.
 */
@Suppress("SpellCheckingInspection")
@Composable
fun LabelSizeSettingPanel(
    viewModel: ViewModelBase,
    onStartPrinterConnect: () -> Unit = {}
) {
    val context = LocalContext.current

    // One focus requester serves both edit fields. This works because the tap handlers allow only
    // one field to be composed at a time, and each field requests focus when it appears.
    val focusRequester = remember { FocusRequester() }

    // A stored "Unit" preference wins. When it is absent, the unit comes from the context and then
    // from LabelUnit's default. A stored value that does not map to a unit falls back the same
    // way, and the trailing !! asserts that one of these steps produced a unit.
    val preference = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
    val unit =
        if (!preference.contains("Unit")) {
            SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())
        } else {
            SupportedUnit.fromRawValue(
                preference.getString("Unit", "")!!
            )
                ?: SupportedUnit.fromContext(context)
                ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())
        }!!

    // Uses the default-locale format set to parse into BigDecimal, so typed text is read with the
    // device's decimal separator, the same separator trimLengthInput lets through.
    val decimalFormat = DecimalFormat.getInstance() as DecimalFormat
    decimalFormat.isParseBigDecimal = true

    // Three setting groups stacked with equal spacing: label length (switch and value), horizontal
    // margin, and label width with the printer button.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {

        Row(Modifier.height(20.dp)) {
            Text(
                TextUtils2.getLocalizedString("label_setting_label_length", context),
                style = TextStyle.fromType(TextStyleType.LabelSizeSettingName)
            )
        }

        Row(
            Modifier.height(30.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted spacer pushes the switch and the length box to the trailing edge.
            Spacer(Modifier.weight(1f))

            // Switch between automatic and manual label length
            showSelectionPicker(
                Modifier.size(
                    Constants.Sizes.switchSize.width.dp,
                    Constants.Sizes.switchSize.height.dp
                ),
                Published(
                    viewModel.isSettingAutoLength.value,
                    didSet = { isAuto: Boolean, _: Boolean, _: Published<Boolean> ->
                        viewModel.isSettingAutoLength.value = isAuto
                        viewModel.isInputLabelLength.value = false
                        viewModel.isInputHorizontalMargin.value = false
                    },
                    willSet = null
                ),
                PickerItem(TextUtils2.getLocalizedString("label_setting_auto", context), true),
                PickerItem(TextUtils2.getLocalizedString("label_setting_manual", context), false)
            )

            // Length edit mode. While isInputLabelLength is set, the read-only display in the else
            // branch is replaced by a text field.
            if (viewModel.isInputLabelLength.getStateValue()) {
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(90.dp)
                        .background(
                            if (viewModel.isSettingAutoLength.getStateValue()) Color.Black
                            else InputBackgroundColor,
                            RoundedCornerShape(10.dp)
                        ),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Row(
                        Modifier.fillMaxWidth().padding(6.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Value shown when the field opens: the last typed text parsed in the
                        // display unit (converted to millimetres for inch), or the stored setting
                        // when that text yields no number. For example, 1.5 typed in inch becomes
                        // UnitUtil.inToMM(1.5) before formatting.
                        val labelLength =
                            when (unit) {
                                SupportedUnit.mm -> {
                                    decimalFormat.parse(viewModel.labelLengthInputText.value)
                                        ?.toDouble()
                                        ?: viewModel.labelLengthSettingValue.value
                                }

                                SupportedUnit.inch -> {
                                    decimalFormat.parse(viewModel.labelLengthInputText.value)
                                        ?.let { UnitUtil.inToMM(it.toDouble()) }
                                        ?: viewModel.labelLengthSettingValue.value
                                }
                            }

                        val unitValueString = viewModel.getUnitValueString(labelLength)
                        // Remembered so that recomposition does not reset typing. It starts from
                        // viewModel.textFieldValue when one exists; otherwise it starts from the
                        // formatted value with all of it selected, so the first keystroke replaces
                        // it. The margin field shares the same view-model slot.
                        val txtState = remember {
                            mutableStateOf(
                                viewModel.textFieldValue.value ?: TextFieldValue(
                                    text = unitValueString,
                                    selection = TextRange(0, unitValueString.length)
                                )
                            )
                        }

                        val textStyleType = TextStyleType.LabelSizeSettingContents
                        // The edit text is drawn 16 larger than the style's size, taken as dp and
                        // converted to sp with the current density.
                        val fontSize = with(LocalDensity.current) { (textStyleType.fontSize + 16f).dp.toSp() }

                        BasicTextField(
                            value = txtState.value,
                            onValueChange = {
                                if (viewModel.isInputLabelLength.value) {
                                    // A newline in the new text, which the enter key inserts in
                                    // this multi-line BasicTextField, marks the end of editing.
                                    // trimLengthInput then strips it along with every other
                                    // non-digit.
                                    var done = it.text.contains("\n")
                                    // Allows up to 4 integer digits in millimetres and 2 in
                                    // inches, with at most 2 decimals in inches. Typing 12345 in
                                    // mm leaves 1234.
                                    val text1 =
                                        trimLengthInput(
                                            unit,
                                            it.text,
                                            4,
                                            2,
                                        )

                                    // The caret is forced to the end because trimming may shorten
                                    // the text, and the incoming selection could point past it.
                                    txtState.value = TextFieldValue(text = text1,
                                        selection = TextRange(text1.length, text1.length))

                                    // Mirrors the field into the view model, which also seeds
                                    // txtState if the field is composed again.
                                    viewModel.textFieldValue.value = txtState.value

                                    // Empty text leaves labelLengthInputText unchanged, so the
                                    // commit on dispose uses the last non-empty entry.
                                    if (text1.isNotEmpty()) {
                                        viewModel.labelLengthInputText.value = text1
                                        // Enter only leaves edit mode here. Clearing the flag
                                        // removes the field, and the DisposableEffect below then
                                        // commits the value.
                                        if (done) {
                                            viewModel.isInputLabelLength.value = false
                                        } else {
                                            // Each keystroke stores the bounded value in
                                            // millimetres: 10 to 1000 mm, or up to 39.37 in. In
                                            // mm, typing 5 stores 10. Text that yields no number
                                            // becomes 1.0 and then the minimum.
                                            viewModel.labelLengthSettingValue.value =
                                                clampLength(
                                                    unit,
                                                    decimalFormat.parse(text1)?.toDouble() ?: 1.0,
                                                    10.0,
                                                    1000.0,
                                                    39.37,
                                                )
                                            // Both the raw text and the trimmed text are handed to
                                            // validatedCheck.
                                            viewModel.validatedCheck(it.text, txtState.value.text)
                                        }
                                    } else {
                                        viewModel.validatedCheck(it.text, txtState.value.text)
                                    }
                                }
                            },
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(40.dp)
                                .focusRequester(focusRequester),
                            textStyle = TextStyle(
                                color = textStyleType.color,
                                fontSize = fontSize,
                                fontWeight = textStyleType.isBold,
                                textAlign = TextAlign.Center
                            ),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )

                        Text(
                            unit.rawValue,
                            textAlign = TextAlign.Right,
                            style = TextStyle.fromType(textStyleType),
                        )

                        // Keyed on Unit, so it runs once each time the field appears, requesting
                        // focus immediately. On removal, the last typed text is parsed with a
                        // ParsePosition, which yields null instead of throwing when nothing
                        // parses, and the clamped millimetre value is committed.
                        DisposableEffect(Unit) {
                            focusRequester.requestFocus()
                            onDispose {
                                decimalFormat.parse(viewModel.labelLengthInputText.value, ParsePosition(0))?.let {
                                    viewModel.labelLengthSettingValue.value =
                                        clampLength(unit, it.toDouble(), 10.0, 1000.0, 39.37)
                                }
                            }
                        }
                    }
                }
            } else {
                // Read-only length display. Taps register only in manual mode; they switch to
                // length editing and close the picker and margin editing.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(90.dp)
                        .clickableWithEnabled(enabled = !viewModel.isSettingAutoLength.getStateValue()) {
                            viewModel.textFieldValue.value = null
                            viewModel.isShowPicker.value = false
                            viewModel.isInputLabelLength.value = true
                            viewModel.isInputHorizontalMargin.value = false
                        }
                        .background(
                            if (viewModel.isSettingAutoLength.getStateValue()) Color.Black
                            else InputBackgroundColor,
                            RoundedCornerShape(10.dp)
                        ),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Row(
                        Modifier.fillMaxWidth().padding(6.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Shows the stored millimetre value as formatted by the view model, greyed
                        // out while the length is automatic.
                        val unitValueString =
                            viewModel.getUnitValueString(viewModel.labelLengthSettingValue.getStateValue())
                        val textStyleType = TextStyleType.LabelSizeSettingContents
                        val textStyle = TextStyle.fromAttributes(
                            textStyleType.fontSize,
                            if (viewModel.isSettingAutoLength.getStateValue()) DisabledTextColor
                            else textStyleType.color,
                            textStyleType.isBold
                        )
                        Text(unitValueString,
                            Modifier.width(40.dp),
                            textAlign = TextAlign.Center,
                            style = textStyle,
                        )

                        Text(unit.rawValue,
                            textAlign = TextAlign.Right,
                            style = TextStyle.fromAttributes(
                                textStyleType.fontSize,
                                if (viewModel.isSettingAutoLength.getStateValue()) DisabledTextColor
                                else textStyleType.color,
                                textStyleType.isBold
                            ),
                        )
                    }
                }
            }
        }

        // The margin row has its label on the left and its value box pushed right by the spacer.
        Row(
            Modifier.height(30.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                TextUtils2.getLocalizedString("label_setting_horizontal_margin", context),
                style = TextStyle.fromType(TextStyleType.LabelSizeSettingName)
            )
            Spacer(Modifier.weight(1f))

            // Margin edit mode works like the length field but uses a different digit limit and
            // range.
            if (viewModel.isInputHorizontalMargin.getStateValue()) {
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(90.dp)
                        .background(InputBackgroundColor, RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Row(
                        Modifier.fillMaxWidth().padding(6.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Uses the same parse-and-convert step as the length: the typed margin in
                        // the display unit, or the stored margin in millimetres.
                        val hw =
                            when (unit) {
                                SupportedUnit.mm -> {
                                    decimalFormat.parse(viewModel.horizontalMarginInputText.value)
                                        ?.toDouble()
                                        ?: viewModel.horizontalMarginValueMM.value
                                }

                                SupportedUnit.inch -> {
                                    decimalFormat.parse(viewModel.horizontalMarginInputText.value)
                                        ?.let { UnitUtil.inToMM(it.toDouble()) }
                                        ?: viewModel.horizontalMarginValueMM.value
                                }
                            }

                        val unitValueString = viewModel.getUnitValueString(hw)
                        val txtState = remember {
                            mutableStateOf(
                                viewModel.textFieldValue.value ?: TextFieldValue(
                                    text = unitValueString,
                                    selection = TextRange(0, unitValueString.length)
                                )
                            )
                        }

                        val textStyleType = TextStyleType.LabelSizeSettingContents
                        val fontSize = with(LocalDensity.current) { (textStyleType.fontSize + 16f).dp.toSp() }

                        BasicTextField(
                            value = txtState.value,
                            onValueChange = {
                                if (viewModel.isInputHorizontalMargin.value) {
                                    var done = it.text.contains("\n")
                                    // Allows two integer digits in both units, so 123 typed in mm
                                    // becomes 12.
                                    val text1 =
                                        trimLengthInput(
                                            unit,
                                            it.text,
                                            2,
                                            2
                                        )

                                    txtState.value = TextFieldValue(text = text1,
                                        selection = TextRange(text1.length, text1.length))

                                    viewModel.textFieldValue.value = txtState.value

                                    if (text1.isNotEmpty()) {
                                        viewModel.horizontalMarginInputText.value = text1
                                        if (done) {
                                            viewModel.isInputHorizontalMargin.value = false
                                        } else {
                                            // The bounds run from 1 mm up to maxHorizontalMargin,
                                            // and the inch cap is that maximum converted without
                                            // rounding. With a manual length of 60 mm, typing 40
                                            // stores 30.
                                            viewModel.horizontalMarginValueMM.value =
                                                clampLength(
                                                    unit,
                                                    decimalFormat.parse(text1)?.toDouble() ?: 1.0,
                                                    1.0,
                                                    maxHorizontalMargin(viewModel),
                                                    UnitUtil.MMToIn(maxHorizontalMargin(viewModel)),
                                                )
                                            viewModel.validatedCheck(it.text, txtState.value.text)
                                        }
                                    } else {
                                        viewModel.validatedCheck(it.text, txtState.value.text)
                                    }
                                }
                            },
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(40.dp)
                                .focusRequester(focusRequester),
                            textStyle = TextStyle(
                                color = textStyleType.color,
                                fontSize = fontSize,
                                fontWeight = textStyleType.isBold,
                                textAlign = TextAlign.Center
                            ),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )

                        Text(
                            unit.rawValue,
                            textAlign = TextAlign.Right,
                            style = TextStyle.fromType(textStyleType),
                        )

                        // Commits the margin when edit mode ends. The cap is recomputed from the
                        // length setting at that moment.
                        DisposableEffect(Unit) {
                            focusRequester.requestFocus()
                            onDispose {
                                decimalFormat.parse(viewModel.horizontalMarginInputText.value, ParsePosition(0))?.let {
                                    viewModel.horizontalMarginValueMM.value =
                                        clampLength(
                                            unit,
                                            it.toDouble(),
                                            1.0,
                                            maxHorizontalMargin(viewModel),
                                            UnitUtil.MMToIn(maxHorizontalMargin(viewModel)),
                                        )
                                }
                            }
                        }
                    }
                }
            } else {
                // Unlike the length display, this box accepts taps in both length modes. A tap
                // closes the picker and length editing.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(90.dp)
                        .clickableNoRipple {
                            viewModel.textFieldValue.value = null
                            viewModel.isShowPicker.value = false
                            viewModel.isInputLabelLength.value = false
                            viewModel.isInputHorizontalMargin.value = true
                        }
                        .background(InputBackgroundColor, RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Row(
                        Modifier.fillMaxWidth().padding(6.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Shows the stored margin in millimetres, formatted for the display unit
                        // by the view model.
                        val unitValueString =
                            viewModel.getUnitValueString(viewModel.horizontalMarginValueMM.getStateValue())
                        val textStyleType = TextStyleType.LabelSizeSettingContents
                        val textStyle = TextStyle.fromType(textStyleType)
                        Text(unitValueString,
                            Modifier.width(40.dp),
                            textAlign = TextAlign.Center,
                            style = textStyle,
                        )
                        Text(unit.rawValue,
                            textAlign = TextAlign.Right,
                            style = TextStyle.fromType(textStyleType),
                        )
                    }
                }
            }
        }

        Row(Modifier.height(20.dp)) {
            Text(
                TextUtils2.getLocalizedString("label_setting_label_width", context),
                style = TextStyle.fromType(TextStyleType.LabelSizeSettingName)
            )
        }

        // The width row holds the tape width box followed by the printer button.
        Row(
            Modifier.height(30.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.weight(1f))

            // Tapping opens the picker and clears both edit flags. Removing an open field fires
            // its dispose handler, which commits any typed value.
            Box(
                Modifier
                    .fillMaxHeight()
                    .width(165.dp)
                    .clickableNoRipple {
                        viewModel.isShowPicker.value = true
                        viewModel.isInputLabelLength.value = false
                        viewModel.isInputHorizontalMargin.value = false
                    }
                    .background(InputBackgroundColor, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.CenterEnd
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The state values are cast to TapeKind and Double. The width text is produced
                    // by the tape kind from the width value and the display unit.
                    val tapeKind = viewModel.tapeKindSettingValue.getStateValue() as TapeKind
                    val labelWidthInMil = viewModel.labelWidthSettingValue.getStateValue() as Double
                    val width = tapeKind.showWidth(context, labelWidthInMil, unit, false)
                    val kind = tapeKind.kindName(context)
                    val textStyleType = TextStyleType.LabelSizeSettingContents
                    Text(width, style = TextStyle.fromType(textStyleType))
                    // The kind name appears only when it is non-empty, wrapping to at most two
                    // lines.
                    if (kind.isNotEmpty()) {
                        Text(
                            kind,
                            textAlign = TextAlign.Left,
                            maxLines = 2,
                            style = TextStyle.fromType(textStyleType)
                        )
                    }
                }
            }

            val isPrinterConnected =
                viewModel.printerConnectStatus.getStateValue() == PrinterConnectStatus.Connect

            // Enabled only while the printer status is Connect. A tap clears the edit and picker
            // flags, sets isLoading, and then calls the caller-supplied onStartPrinterConnect.
            Box(
                Modifier
                    .fillMaxHeight()
                    .width(30.dp)
                    .clickableWithEnabled(enabled = isPrinterConnected) {
                        viewModel.isInputLabelLength.value = false
                        viewModel.isInputHorizontalMargin.value = false
                        viewModel.isShowPicker.value = false
                        viewModel.isLoading.value = true
                        onStartPrinterConnect()
                    }
                    .background(
                        if (viewModel.printerConnectStatus.getStateValue() == PrinterConnectStatus.Connect)
                            ActiveButtonColor
                        else InputBackgroundColor,
                        RoundedCornerShape(10.dp)
                    ),
                contentAlignment = Alignment.CenterEnd
            ) {
                Image(painterResource(R.drawable.common_label_size), "", Modifier.padding(6.dp))
            }
        }
    }
}

/**
 * Filters raw field text to digits, plus one decimal separator in inch mode only. It then limits
 * integer digits to maxInteger for mm or maxIntegerInch for inch, and decimals to 2, truncating
 * rather than rounding. In inch with '.' and maxIntegerInch 2, "123.456x" returns "12.45". Empty
 * input returns empty.
 */
fun trimLengthInput(
    unit : SupportedUnit,
    input: String,
    maxInteger: Int,
    maxIntegerInch: Int
): String {
    // Exclude characters other than numbers and delimiters
    var decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator.toString()
    AppLogger.i("decimalSeparator: $decimalSeparator")

    // Only the first separator counts, and only after a digit. So ".5" becomes "5", "1.2.3"
    // becomes "1.23", and in mm "12.5" becomes "125".
    var text1 = ""
    var isSeparatorFind = false
    input.forEach {
        // Each character is tested as a one-character number, so only single digits pass this
        // check.
        if (it.toString().toIntOrNull() != null) {
            text1 += it
        } else {
            if (unit == SupportedUnit.inch) {
                if (!isSeparatorFind &&
                    it.toString() == decimalSeparator &&
                    text1.isNotEmpty()
                ) {
                    text1 += it
                    isSeparatorFind = true
                }
            }
        }
    }

    // The integer digit limit depends on the display unit.
    val integerPart =
        when (unit) {
            SupportedUnit.mm -> maxInteger
            SupportedUnit.inch -> maxIntegerInch
        }

    // Determine integer and fractional parts:
    // split at '.' or ',' and limit the integer part to the maximum digits
    // and the fractional part to 2 digits
    val listDecimalSeparator = text1.split(".", ",")
    if (listDecimalSeparator.isNotEmpty()) {
        if (listDecimalSeparator.size == 1) {
            // Only integer parts
            text1 = listDecimalSeparator[0].take(integerPart)
        } else {
            var text2 = StringBuilder()
            // The kept separator is put back as typed, so the locale's parser can still read the
            // result.
            if (text1.contains(".")) {
                // listDecimalSeparator[0] : integer part
                // listDecimalSeparator[1] : decimal part
                text2.append(listDecimalSeparator[0].take(integerPart))
                text2.append('.')
                text2.append(listDecimalSeparator[1].take(2))
            } else if (text1.contains(",")) {
                // listDecimalSeparator[0] : integer part
                // listDecimalSeparator[1] : decimal part
                text2.append(listDecimalSeparator[0].take(integerPart))
                text2.append(',')
                text2.append(listDecimalSeparator[1].take(2))
            } else {
                return text1
            }
            text1 = text2.toString()
        }
    }
    return text1
}

/**
 * Returns millimetres. In mm the value is clamped to mmMin..mmMax. In inch the mm argument holds
 * inches: it is rounded to hundredths, capped at inMax, raised to mmMin converted to inches and
 * rounded, then converted to mm. Example: 45 in is capped to 39.37 in before conversion.
 */
fun clampLength(unit : SupportedUnit, mm: Double, mmMin: Double, mmMax : Double, inMax : Double): Double {
    var mm1 = mm
    when (unit) {
        SupportedUnit.mm -> {
            mm1 = min(mm, mmMax).coerceAtLeast(mmMin)
        }
        SupportedUnit.inch -> {
            val inch = min(rint(mm * 100.0) / 100.0, inMax)
            mm1 = UnitUtil.inToMM(max(inch, rint(UnitUtil.MMToIn(mmMin) * 100.0) / 100.0))
        }
    }
    return mm1
}

/**
 * Margin cap in millimetres. It is 50 while the length is automatic; otherwise it is half the
 * label length, at most 50. A 60 mm label allows 30 and a 200 mm label allows 50.
 */
fun maxHorizontalMargin(viewModel: ViewModelBase): Double {
    val maxDefaultHorizontalMargin = 50.0
    val horizontalMargin =
        if (viewModel.isSettingAutoLength.value) {
            maxDefaultHorizontalMargin
        } else {
            // The cast requires labelLengthSettingValue to hold a Double.
            val labelLength = viewModel.labelLengthSettingValue.value as Double
            min(labelLength / 2, maxDefaultHorizontalMargin)
        }

    return horizontalMargin
}
