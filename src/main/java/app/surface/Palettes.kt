/*
 * Named colour sets that screens read by role. Every value comes from the palette in
 * app.theme, so one role has one colour whichever set a screen reads it from.
 */
package app.surface

import androidx.compose.ui.graphics.Color
import app.theme.ButtonBackground
import app.theme.DimBackgroundColor
import app.theme.DisabledTextColor
import app.theme.DividerColor
import app.theme.FocusPartsColor
import app.theme.InputBackgroundColor
import app.theme.LinkTextColor
import app.theme.NavigationBarColor
import app.theme.NavigationBarContentColor
import app.theme.NormalTextColor
import app.theme.Orange100
import app.theme.PanelBackgroundColor
import app.theme.PlaceholderColor
import app.theme.PopupBackgroundColor
import app.theme.RulerColor
import app.theme.ScreenBackgroundColor
import app.theme.SecondaryTextColor
import app.theme.SystemSurfaceA2Color
import app.theme.White
import app.theme.highlightCellColor

/** The general palette: text roles of TextStyleType, lists, menus and toolbars. */
object AppColors {
    // Text roles (TextStyleType.color)
    val text = NormalTextColor
    val inputText = NormalTextColor
    val secondaryText = SecondaryTextColor
    val barText = NavigationBarContentColor
    val actionText = LinkTextColor
    val rulerText = RulerColor
    val dimText = PlaceholderColor

    // Screens, lists and items
    val background = ScreenBackgroundColor
    val foreground = White
    val accent = Orange100
    val inactive = DisabledTextColor
    val shadow = RulerColor
    val modalOverlay = DimBackgroundColor
    val listBackground = White
    val selectedBackground = highlightCellColor
    val itemBackground = ButtonBackground
    val selectedItemBackground = Orange100
    val selected = Orange100
    val toggleGroupBackground = ButtonBackground
    val tileColor = White
    val shadowColor = White
    val searchIcon = PlaceholderColor
    val iconTint = NormalTextColor
    val dividerColor = DividerColor
    val trimFrameBorder = FocusPartsColor

    // Toolbars and their buttons
    val toolbarBackground = SystemSurfaceA2Color
    val toolbarDivider = DividerColor
    val toolbarItem = NormalTextColor
    val toolbarItemDisabled = DisabledTextColor
    val buttonColor = NormalTextColor
}

/** Surfaces of dialogs, popups and bars. */
object SurfaceColors {
    val background = ScreenBackgroundColor
    val barBackground = NavigationBarColor
    val barContent = NavigationBarContentColor
    val overlay = DimBackgroundColor
    val scrim = DimBackgroundColor
    val popup = PopupBackgroundColor
    val dialogBackground = PopupBackgroundColor
    val panel = PopupBackgroundColor
    val panelContent = DividerColor
    val button = LinkTextColor
    val buttonText = LinkTextColor
    val toolbarBackground = PanelBackgroundColor
    val toolbarBorder = DividerColor
    val Selected = Orange100
    val Normal = DividerColor
}

/** Colours of PopupDialog. */
object SurfaceTheme {
    val popupBackground = DimBackgroundColor
    val popupSurface = PopupBackgroundColor
    val textColor = NormalTextColor
    val toolbarBackground = PanelBackgroundColor
    val toolbarContent = NormalTextColor
}

/** Colours of the scan screen's toolbar buttons. */
object SurfaceColor {
    val defaultButtonColor = NormalTextColor
}

/** The MaterialTheme colours that ThemedSurface builds its palettes from. */
object ThemeColors {
    val lightPrimary = Orange100
    val darkPrimary = Color(0xFFB35900)
    val primaryVariant = Color(0xFF000000)
    val secondary = Orange100
}
