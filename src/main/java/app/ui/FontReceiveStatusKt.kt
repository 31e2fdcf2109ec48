/*
 * Shows a modal result popup after a font has been received, reading and resetting a shared
 * Published<FontReceiveState>. The popup is composed only while the state reports
 * isFontReceived(). The message depends on whether the value is ReceiveSuccess. The single OK
 * button writes None back into the same Published object, so whoever observes that state sees the
 * reset.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.customview.FontReceiveState
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.DimBackgroundColor
import app.theme.DividerColor
import app.theme.NormalTextColor
import app.theme.PanelBackgroundColor
import app.theme.PopupBackgroundColor
import ui.clickable.clickableNoRipple
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.padding as paddingBy

@Composable
fun showFontStatus(fontReceiveState: Published<FontReceiveState>) {
    // Captured once here so that the localizedString calls inside the nested lambdas, including
    // the onClick, reuse the same context.
    val context = LocalContext.current
    // Remembered outside the if, so the scroll position survives recompositions and is kept even
    // when the popup leaves and re-enters composition.
    val scrollState = rememberScrollState()
    // The visibility test goes through stateValue, while the success check and the reset below go
    // through value. Nothing is composed while isFontReceived() is false.
    if (fontReceiveState.stateValue.isFontReceived()) {
        // Full-screen dimmed overlay that keeps touches from reaching the content behind the popup
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(DimBackgroundColor)
                .clickableNoRipple(),
            verticalArrangement = Arrangement.Center
        ) {
            // A fixed 207dp height bounds the popup. The weighted message column and the ToolBar
            // share this height.
            Column(
                modifier = Modifier
                    .height(207.0.dp)
                    .padding(30.dp)
                    .background(PopupBackgroundColor, RoundedCornerShape(20.dp))
            ) {
                // weight(1f) gives the message whatever height is left once the unweighted ToolBar
                // has been measured, so the button row is never pushed out.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .paddingBy(Constants.Layout.contentPadding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Any state other than ReceiveSuccess picks the failure text. For example, a
                    // failed receive or any other received state shows "add_font_failure".
                    val resultText = localizedString(
                        if (fontReceiveState.value == FontReceiveState.ReceiveSuccess) {
                            "add_font_complete"
                        } else {
                            "add_font_failure"
                        },
                        context
                    )
                    // Vertical scrolling keeps long localized text readable inside the
                    // fixed-height popup instead of overflowing it.
                    Text(
                        text = resultText,
                        modifier = Modifier.verticalScroll(scrollState),
                        textAlign = TextAlign.Center,
                        style = TextStyle.fromType(TextStyleType.ErrorText)
                    )
                }

                // This is the popup's only exit. Setting None changes the caller's shared state
                // rather than any local flag.
                renderToolbarButtons(
                    listOf(
                        ButtonContent(
                            text = localizedString("common_ok", context),
                            action = {
                                fontReceiveState.value = FontReceiveState.None
                            },
                            color = NormalTextColor
                        )
                    ),
                    PanelBackgroundColor,
                    DividerColor,
                    TextStyleType.PopupToolBar,
                    50f,
                    RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp)
                )
            }
        }
    }
}
