/*
 * Wraps the Material switch so every use gets the app's colours and ripple theme.
 */
@file:Suppress("DEPRECATION_ERROR") // LocalRippleTheme is deprecated at error level in Compose 1.7

package app.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.theme.AppRippleTheme
import app.theme.GrayRow
import app.theme.Orange100
import app.theme.White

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
