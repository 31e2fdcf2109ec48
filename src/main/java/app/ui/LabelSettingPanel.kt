/*
 * Shows the label-size dialog as a confirm popup at the bottom of a full-screen box, and lays a
 * tape-width picker over it while viewModel.isShowPicker is set. While composed, a lifecycle
 * observer wrapping the viewModel stays registered on the current lifecycle. On OK, input modes
 * are closed and the label length and horizontal margin are validated. The margin text is then
 * parsed in the saved unit and stored in millimetres, and the failure action or the OK action
 * runs. The picker writes its height into pickerHeight, and the popup uses that height as its
 * bottom inset while the picker is shown.
 */
package app.ui

import com.epson.labeleditorcore.common.util.LabelUnit
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import app.print.PrinterHost
import app.text.roundTo
import app.text.TextUtils2 as TextUtils
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth
import com.epson.labeleditorcore.viewmodel.ViewModelBase
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException

/**
 * テープサイズ設定パネル。
 */
@Composable
fun LabelSettingPanel(viewModel: ViewModelBase) {
    val context = LocalContext.current
    // Starts at 0.0f and is written only by TapeWidthPicker.show below, so the popup's inset is
    // zero until the picker reports its height.
    val pickerHeight = remember { mutableStateOf(0.0f) }

    // Keyed on viewModel, so one observer instance survives recomposition and the same object is
    // passed to addObserver and removeObserver.
    val mListener = remember(viewModel) {
        ViewModelLifecycleObserver(viewModel, 0)
    }
    val eventLifeCycle =  LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle: if the owner changes, onDispose removes the observer from the old
    // lifecycle before it is added to the new one.
    DisposableEffect(eventLifeCycle) {
        eventLifeCycle.addObserver(mListener)
        onDispose {
            eventLifeCycle.removeObserver(mListener)
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // keyboardHeight takes the picker height while the picker is open, and the viewModel's
        // keyboard height otherwise.
        showConfirmPopup(
            TextUtils.getLocalizedString("label_setting_label_size", context),
            300.0f,
            content = {
                LabelSizeSettingPanel(viewModel = viewModel,
                    onStartPrinterConnect = RefreshPrinterStatus(viewModel = viewModel, host = PrinterHost))
                               },
            onCancel = { viewModel.labelSettingCancelAction() },
            onOk = {
                    val parse: Number?
                    var mmVal: Double = 0.0
                    val decimalFormat = NumberFormat.getInstance() as DecimalFormat
                    decimalFormat.isParseBigDecimal = true

                    if (viewModel.isInputLabelLength.value || viewModel.isInputHorizontalMargin.value || viewModel.isShowPicker.value) {
                        // Input modes and the picker are closed before validation and the margin
                        // parse run.
                        viewModel.isInputLabelLength.value = false
                        viewModel.isInputHorizontalMargin.value = false
                        if (viewModel.isShowPicker.value) {
                            viewModel.isShowPicker.value = false
                        }
                    }
                viewModel.validateLabelLength()
                viewModel.validateHorizontalMargin()

                    // Saved unit, falling back to the context's unit and then to the default unit
                    val sharedPreferences: SharedPreferences =
                        context.getSharedPreferences("LabelEditorMobilePreference", 0)
                    val unit: SupportedUnit
                    if (!sharedPreferences.contains("Unit")) {
                        unit = SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context))
                            ?: SupportedUnit.defaultUnit()!!
                    } else {
                        val rawValue = sharedPreferences.getString("Unit", "")!!
                        unit = SupportedUnit.fromRawValue(rawValue)
                            ?: SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context))
                            ?: SupportedUnit.defaultUnit()!!
                    }

                    when (unit) {
                        // Only mm and inch write horizontalMarginValueMM; any other unit leaves it
                        // at its earlier value.
                        SupportedUnit.mm -> {
                            // The DecimalFormat uses the default locale with BigDecimal parsing,
                            // so in a comma-decimal locale "1,5" reads as 1.5; NumberFormat.parse
                            // throws ParseException if the text has no leading number.
                            parse = try { decimalFormat.parse(viewModel.horizontalMarginInputText.value) } catch (e: ParseException) { null }
                            mmVal = if (parse != null) {
                                // Rounded to two decimals in millimetres before it is stored, so
                                // "3.5" is stored as 3.5.
                                parse.toDouble().roundTo(2)
                            } else {
                                0.0
                            }
                            viewModel.horizontalMarginValueMM.value = mmVal
                        }
                        SupportedUnit.inch -> {
                            parse = try { decimalFormat.parse(viewModel.horizontalMarginInputText.value) } catch (e: ParseException) { null }
                            // Rounding is applied to the inch value before conversion, so the
                            // stored millimetre value may have more than two decimals.
                            mmVal = UnitUtil.inToMM(
                                if (parse != null) {
                                    parse.toDouble().roundTo(2)
                                } else {
                                    0.0
                                }
                            )
                            viewModel.horizontalMarginValueMM.value = mmVal
                        }
                        else -> {}
                    }

                    if (viewModel.isInputTextBad) {
                        // The margin has already been written to the viewModel, so both branches
                        // see the converted value.
                        viewModel.inputTextValidatedFailure()
                    } else {
                        viewModel.labelSettingOkAction()
                    }
                },
            onDismiss = {
                viewModel.isInputLabelLength.value = false
                viewModel.isInputHorizontalMargin.value = false
                if (viewModel.isShowPicker.value) {
                    // Dismiss clears the same flags as OK but skips validation, and calls neither
                    // the OK nor the cancel action.
                    viewModel.isShowPicker.value = false
                }
            },
            offsetY = if (viewModel.isShowPicker.getStateValue()) pickerHeight.value else viewModel.keyboardHeight.getStateValue().toFloat()
        )

        // Drawn after the popup inside the same Box, so the bottom-arranged column sits above it.
        if (viewModel.isShowPicker.getStateValue()) {
            Column(modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally) {
                    // Published starts from the current kind and width, and didSet copies
                    // each chosen width and kind back into the viewModel; the picker also gets
                    // isShowPicker and pickerHeight.
                    show(viewModel.supportedTape(), Published<TapeKindAndWidth>(
                        TapeKindAndWidth(viewModel.tapeKindSettingValue.value, viewModel.labelWidthSettingValue.value),
                        didSet = {
                            value, _, _ ->
                                viewModel.labelWidthSettingValue.value = value.width
                                viewModel.tapeKindSettingValue.value = value.kind
                            }
                    ) , viewModel.isShowPicker, pickerHeight)
                }
        }
    }
}
