/*
 * Builds a toolbar ButtonContent with the action last, so that callers can write the action as a
 * trailing lambda; colour and enabled flag keep ButtonContent's defaults.
 */
package app.ui

import androidx.compose.ui.graphics.painter.Painter

fun ToolbarItem(text: String, image: Painter?, action: () -> Unit) = ButtonContent(text, image, action)
