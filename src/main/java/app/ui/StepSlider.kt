/*
 * Draws a row of a minus button, a Slider and a plus button that all edit one shared
 * Published<Float>. The buttons move the value by step and refuse any move that would leave range,
 * while the slider writes whatever continuous value it reports. Both paths set isSliderChanging to
 * true while a change is in progress and back to false when it ends. They call onChange once at
 * the end rather than on every intermediate value, and each button's press state is held locally
 * so that holding one button disables the other.
 */
@file:Suppress("DEPRECATION_ERROR") // LocalRippleTheme is deprecated at error level in Compose 1.7

package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppRippleTheme
import app.theme.ButtonColor
import app.theme.ButtonTextColor
import app.theme.DisabledColor
import app.theme.PressedColor
import ui.clickable.clickableNoRipple
import ui.clickable.pressClickable
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.compose.ScreenUtil

/** －／＋ ボタンと [Slider] で値を増減させる行 */
@Composable
fun stepSlider(
    publishedValue: Published<Float>,
    range: ClosedFloatingPointRange<Float>,
    step: Float = 1f,
    onChange: () -> Unit = {},
    widthFraction: Float = 0.4f,
    isSliderChanging: Published<Boolean>
) {
    // Read here because the slider width below is computed from the screen width of this context.
    val context = LocalContext.current
    // 各ボタンの押下状態（押下中は反対側のボタンを無効にする）
    var disableMinus = remember { mutableStateOf(false) }
    var disablePlus = remember { mutableStateOf(false) }

    // Uses the same test as decrementValue, so the button is disabled exactly when a decrement
    // would be refused, and also while the plus button is held; with range 0..10, step 1 and value
    // 0.5, 0.5 - 1 = -0.5 < 0, so minus is disabled and the value stays 0.5 instead of snapping to
    // 0.
    val isEnabledMinus = !(publishedValue.value - step < range.start) && !disablePlus.value
    // Mirror of the minus rule; with range 0..10 and step 2, value 9 is blocked because 11 exceeds
    // 10.
    val isEnabledPlus = !(publishedValue.value + step > range.endInclusive) && !disableMinus.value
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(25.dp, 25.dp), contentAlignment = Alignment.Center) {
            // The press-state holder goes to pressClickable; the first lambda only decrements,
            // the second also marks the value as changing, and the third calls onChange before
            // clearing the flag.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(ButtonColor, RoundedCornerShape(5.dp))
                    .pressClickable(
                        isEnabledMinus,
                        disableMinus,
                        { decrementValue(publishedValue, step, range) },
                        {
                            decrementValue(publishedValue, step, range)
                            isSliderChanging.value = true
                        },
                        {
                            onChange()
                            isSliderChanging.value = false
                        }
                    )
            )
            Text("\u30fc", color = ButtonTextColor, fontWeight = FontWeight.Bold)
            // The disabled overlay sits on top of the button and swallows touches, so the press
            // handler below gets no input; the pressed overlay only tints.
            if (!isEnabledMinus) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(DisabledColor.copy(alpha = 0.5f), RoundedCornerShape(5.dp))
                        .clickableNoRipple()
                )
            } else if (disableMinus.value) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(PressedColor.copy(alpha = 0.5f), RoundedCornerShape(5.dp))
                )
            }
        }
        // The slider is the screen width in dp times widthFraction wide, for example 400 dp × 0.4
        // = 160 dp; the ripple theme override applies only to the slider.
        CompositionLocalProvider(LocalRippleTheme provides AppRippleTheme) {
            // No steps are given, so dragging yields continuous values not rounded to step;
            // SliderValueHandler stores each one and sets the flag, and ClearFlagAndInvoke clears
            // it and calls onChange once when the drag finishes.
            Slider(
                value = publishedValue.getStateValue(),
                onValueChange = SliderValueHandler(publishedValue, isSliderChanging),
                modifier = Modifier.size((ScreenUtil.getScreenWidthDp(context) * widthFraction).dp, 30.dp),
                valueRange = range,
                onValueChangeFinished = ClearFlagAndInvoke(isSliderChanging, onChange),
                colors = SliderDefaults.colors(
                    thumbColor = ButtonTextColor,
                    activeTrackColor = ButtonColor,
                    inactiveTrackColor = PressedColor,
                    activeTickColor = Color.Transparent,
                    inactiveTickColor = Color.Transparent
                )
            )
        }
        Box(Modifier.size(25.dp, 25.dp), contentAlignment = Alignment.Center) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(ButtonColor, RoundedCornerShape(5.dp))
                    .pressClickable(
                        isEnabledPlus,
                        disablePlus,
                        { incrementValue(publishedValue, step, range) },
                        {
                            incrementValue(publishedValue, step, range)
                            isSliderChanging.value = true
                        },
                        {
                            onChange()
                            isSliderChanging.value = false
                        }
                    )
            )
            Text("\uff0b", color = ButtonTextColor, fontWeight = FontWeight.Bold)
            if (!isEnabledPlus) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(DisabledColor.copy(alpha = 0.5f), RoundedCornerShape(5.dp))
                        .clickableNoRipple()
                )
            } else if (disablePlus.value) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(PressedColor.copy(alpha = 0.5f), RoundedCornerShape(5.dp))
                )
            }
        }
    }
}

/**
 * Subtracts step only when the result stays at or above range.start; otherwise the value is left
 * as it is and never clamped.
 */
fun decrementValue(
    publishedValue: Published<Float>,
    step: Float,
    range: ClosedFloatingPointRange<Float>
) {
    if (!(publishedValue.value - step < range.start)) {
        publishedValue.value -= step
    }
}

/**
 * Adds step only when the result stays at or below range.endInclusive, leaving the value unchanged
 * otherwise.
 */
fun incrementValue(
    publishedValue: Published<Float>,
    step: Float,
    range: ClosedFloatingPointRange<Float>
) {
    if (!(publishedValue.value + step > range.endInclusive)) {
        publishedValue.value += step
    }
}
