/*
 * The app's colour palette. Each colour is defined once here; where screens name the same role
 * differently (a bar, its content, an input field), the other names point at that one value.
 * Values are plain choices: dark text on light surfaces and bars, white text on the orange accent
 * used for selection.
 */
package app.theme

import androidx.compose.ui.graphics.Color

// Base tones
val White = Color(0xFFFFFFFF)
val Orange100 = Color(0xFFD96C00)
val GrayRow = Color(0xFFC4C4C4)

// Text
val NormalTextColor = Color(0xFF222222)
val SecondaryTextColor = Color(0xFF5F5F5F)
val DisabledTextColor = Color(0xFFB0B0B0)
val PlaceholderColor = Color(0xFF9E9E9E)
val LinkTextColor = Color(0xFF1565C0)
val SelectedTextColor = White
val inputTextColor = NormalTextColor
val PageInputTextColor = NormalTextColor

// Bars (navigation, title and header bars)
val NavigationBarColor = Color(0xFFF7F7F7)
val NavigationBarContentColor = NormalTextColor
val NavigationBarBackgroundColor = NavigationBarColor
val NavigationBarTextColor = NavigationBarContentColor
val NavigationBarPrimary = NavigationBarContentColor
val NavigationBarSecondary = LinkTextColor
val HeaderBarColor = NavigationBarColor
val HeaderBarContentColor = NavigationBarContentColor
val barBackgroundColor = NavigationBarColor
val barContentColor = NavigationBarContentColor
val BackgroundColor = NavigationBarColor
val ContentColor = NavigationBarContentColor

// Screens and surfaces
val ScreenBackgroundColor = Color(0xFFF2F2F2)
val EditAreaBackgroundColor = Color(0xFFDCDCDC)
val CanvasBackground = EditAreaBackgroundColor
val PreviewBackgroundColor = EditAreaBackgroundColor
val PrintableAreaColor = White
val PanelBackgroundColor = Color(0xFFE9E9E9)
val PrintRangeBackgroundColor = PanelBackgroundColor
val PopupBackgroundColor = White
val SheetBackgroundColor = White
val DrawerBackground = ScreenBackgroundColor
val DrawerItemBackground = White
val SystemSurfaceA2Color = White
val ThumbnailBackgroundColor = White
val ThumbnailIconColor = PlaceholderColor
val TrimCanvasBackground = Color(0xFF2C2C2C)
val TrimImageBackground = White
val pagesButtonBackground = Color(0xE6FFFFFF)
val scaleModeButtonBackground = pagesButtonBackground

// Inputs
val InputBackgroundColor = Color(0xFFEFEFEF)
val TextFieldBackground = InputBackgroundColor
val PageFieldBackgroundColor = InputBackgroundColor
val StepperBackgroundColor = InputBackgroundColor

// Lines
val DividerColor = Color(0xFFD3D3D3)
val SystemSurfaceA2OutlineColor = DividerColor
val RulerColor = Color(0xFF7A7A7A)
val ArrowIconColor = PlaceholderColor

// Overlays (drawn over content; some callers lower the alpha further)
val DimBackgroundColor = Color(0x66000000)
val LockedOverlayColor = Color(0xFF8C8C8C)
val PressedOverlay = Color(0xFF9E9E9E)

// Buttons and menu items: grey when normal, orange when selected (text on it is SelectedTextColor)
val ButtonBackground = Color(0xFFE6E6E6)
val ButtonBackgroundSelected = Orange100
val ButtonColor = Orange100
val ButtonTextColor = White
val ActiveButtonColor = Orange100
val PressedColor = Color(0xFFC8C8C8)
val DisabledColor = Color(0xFFBDBDBD)
val ToolButtonBackground = ButtonBackground
val MenuItemBackgroundColor = ButtonBackground
val MenuIconBackground = ButtonBackground
val MenuSelectedColor = Orange100
val MenuUnselectedColor = ButtonBackground
val MenuItemSelectedColor = Orange100
val MenuItemUnselectedColor = ButtonBackground
val SelectorColor = Orange100
val SelectedTabText = White
val UnselectedTabText = NormalTextColor

// Label parts and tables in the editor
val FocusPartsColor = Color(0xFF1E88E5)
val LockedPartsColor = Color(0xFF9E9E9E)
val FocusCellBackgroundColor = Color(0x331E88E5)
val headerCellColor = Color(0xFFE0E0E0)
val highlightCellColor = Color(0xFFFCE3C4)

/** Colours of the material bars, read by NavigationBar as its defaults. */
object SurfaceDefaults {
    val primaryColor = NavigationBarColor
    val secondaryColor = NavigationBarContentColor
}
