/*
 * Shows a popup with an OK label above a wheel-style NumberPicker that lists the supported tapes,
 * each labeled with its width in the current unit and, when it has one, its kind name. The unit is
 * read once per composition from shared preferences, and each step falls back to the next when it
 * gives no usable value. A scroll flows through TapeSelectListener into selectValue, and tapping
 * OK only sets isShowPicker to false. The Column's measured height is written into pickerHeight
 * after layout, so the caller can size around the popup.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.view.ContextThemeWrapper
import android.widget.NumberPicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.epson.labeleditorcore.common.extension.fromType
import app.surface.SurfaceColors
import app.text.TextUtils2
import app.text.pxToDp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth
import com.epson.labeleditormobile.R
import ui.clickable.clickableNoRipple

@Composable
fun show(
    supportedTapes: List<TapeKindAndWidth>,
    selectValue: Published<TapeKindAndWidth>,
    isShowPicker: Published<Boolean>,
    pickerHeight: MutableState<Float>
) {
    val context: Context = LocalContext.current
    // Currently saved unit information is retrieved.
    val preferences: SharedPreferences =
        context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
    // The empty default only applies when "Unit" is absent, and that case takes the other branch
    // below, so preferenceUnit is parsed only when a value was actually stored.
    val preferenceUnit: String = preferences.getString("Unit", "")!!
    var unit: SupportedUnit
    // With no stored unit, the context's findUnit result is used, then the raw default from
    // LabelUnit; the !! throws if fromRawValue cannot parse that default.
    unit = if (!preferences.contains("Unit")) {
        SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
    } else {
        // A stored value that fromRawValue rejects falls through the same chain as a missing one.
        SupportedUnit.fromRawValue(preferenceUnit)
            ?: SupportedUnit.fromContext(context) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
    }

    Column(
        modifier = Modifier
            .background(SurfaceColors.popup)
            .onGloballyPositioned { coordinates ->
                val height = coordinates.size.height.toFloat()
                // The height arrives in pixels and is passed through pxToDp before being written,
                // and this runs again after every layout pass of the Column.
                pickerHeight.value = height.pxToDp(context)
            }
            .clickableNoRipple {}
    ) {
        // Show OK button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            // No selection is committed here, because TapeSelectListener has already pushed each
            // scrolled value into selectValue.
            Text(
                text = TextUtils2.getLocalizedString("common_ok", context),
                style = TextStyle.fromType(TextStyleType.SelectDone),
                modifier = Modifier
                    .padding(15.dp)
                    .clickableNoRipple {
                        isShowPicker.value = false
                    }
            )
        }
        // Show tape width list
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // The factory runs only when the view is first created, and no update lambda is given,
            // so the picker keeps the tape list, labels, unit and starting row from that first
            // run. The starting row is the index of selectValue's current tape, or the first row
            // when that tape is not in supportedTapes. Wrapping is off, so the wheel stops at both
            // ends instead of cycling.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth(),
                factory = { viewContext ->
                    val numberPicker = NumberPicker(
                        ContextThemeWrapper(
                            viewContext,
                            R.style.pickerStyle
                        )
                    )
                    numberPicker.setOnValueChangedListener(
                        TapeSelectListener(
                            selectValue,
                            supportedTapes
                        )
                    )
                    numberPicker.minValue = 0
                    numberPicker.maxValue = supportedTapes.size - 1
                    var indexOf = supportedTapes.indexOf(selectValue.value)

                    indexOf = if (indexOf == -1) 0 else indexOf
                    numberPicker.value = indexOf
                    numberPicker.wrapSelectorWheel = false
                    val displayedValues = supportedTapes.map { tapeKindAndWidth ->
                        val showWidthStr = tapeKindAndWidth.kind.showWidth(
                            context,
                            tapeKindAndWidth.width,
                            unit,
                            false
                        )
                        // Labels are built in the same order as supportedTapes, so row i of the
                        // picker shows tape i, and TapeSelectListener relies on that match.
                        val kindName = tapeKindAndWidth.kind.kindName(context)
                        var value = showWidthStr
                        // A width text W with kind name K gives "W  K", joined by two spaces,
                        // while an empty kind name leaves just W.
                        if (kindName.length > 0) {
                            value = "$value  $kindName"
                        }
                        return@map value
                    }
                    numberPicker.displayedValues = displayedValues.toTypedArray()
                    numberPicker
                }
            )
        }
    }
}
