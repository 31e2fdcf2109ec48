/*
 * Draws a full-screen overlay with a centered 230 by 120 dp rounded card that shows one message
 * and a single button bar along its bottom. The message is passed through getLocalizedString as a
 * key, not shown as given. The button label defaults to the localized "common_ok", and tapping it
 * only calls onClick, so dismissing the dialog is left to the caller.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.fromType
import app.surface.SurfaceColors
import app.text.TextUtils2
import com.epson.labeleditorcore.common.extension.TextStyleType
import ui.clickable.clickableNoRipple

@Composable
fun show(
    message: String,
    onClick: () -> Unit = {},
    buttonLabel: String = TextUtils2.getLocalizedString(
        "common_ok",
        LocalContext.current
    )
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SurfaceColors.overlay)
            .clickableNoRipple(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .padding(8.dp)
                .size(230.dp, 120.dp)
                .background(SurfaceColors.popup, RoundedCornerShape(20.dp)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer and the one after the text take equal weight, so the message sits midway
            // between the card's top and the button bar.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.wrapContentSize(),
                contentAlignment = Alignment.TopCenter
            ) {
                Text(
                    text = TextUtils2.getLocalizedString(message, context),
                    style = TextStyle.fromType(TextStyleType.PopupTextContent)
                )
            }
            Spacer(Modifier.weight(1f))

            // Show the button
            val buttonContents = arrayListOf<ButtonContent>().apply {
                // The list has exactly one entry, so renderToolbarButtons draws a single button.
                add(
                    ButtonContent(
                        text = buttonLabel,
                        action = { onClick() },
                        color = SurfaceColors.buttonText
                    )
                )
            }
            // The bar is 50 dp tall and rounds only its bottom corners by 20 dp, matching the
            // card's corner radius so it fits the card's lower edge.
            renderToolbarButtons(
                buttonContents,
                SurfaceColors.toolbarBackground,
                SurfaceColors.toolbarBorder,
                TextStyleType.PopupToolBar,
                50F,
                RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp)
            )
        }
    }
}
