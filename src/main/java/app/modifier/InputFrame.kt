/*
 * The frame of the text input bar: a thin line along its top edge, drawn behind the content, that
 * sets the bar off from the canvas above it.
 */
package app.modifier

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.border.Border
import app.border.BorderDrawer

fun Modifier.inputFrame(): Modifier = drawBehind(BorderDrawer(null, Border(1.dp, Color.LightGray), null, null))
