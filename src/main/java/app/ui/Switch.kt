/*
 * Wraps the Material switch so every use gets the app's colours and ripple theme.
 */
package app.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import theme.AppRippleTheme
import theme.GrayRow
import theme.Orange100
import theme.White

/**
 * The default colours give a GrayRow thumb with an opaque Orange100 track when on and an opaque
 * White track when off. The disabled colours repeat these, so a disabled switch looks the same as
 * an enabled one.
 */
@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember(::MutableInteractionSource),
    colors: SwitchColors = SwitchDefaults.colors(
        GrayRow, Orange100, 1F,
        GrayRow, White, 1F,
        GrayRow, Orange100, GrayRow, White,
    ),
) {
    CompositionLocalProvider(LocalRippleTheme provides AppRippleTheme) {
        androidx.compose.material.Switch(checked, onCheckedChange, modifier, enabled, interactionSource, colors)
    }
}
