/*
 * Shows a modal popup as a full-screen backdrop filled with backgroundColor, with a rounded card
 * centered on it. A tap on the backdrop calls onDismiss. showPopup and showConfirmPopup only fix
 * showOkCancel and forward everything to popupLayout. The plain form draws a round close button at
 * the card's top right; the confirm form draws a Cancel/OK toolbar along its bottom. Both place
 * the caller's content under a title and a separator, and a spacer below the card can push the
 * card up on screen.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import app.text.TextUtils2
import com.epson.labeleditorcore.common.extension.fromType
import app.surface.SurfaceTheme
import ui.clickable.clickableNoRipple
import kotlin.math.max

/**
 * Passes an empty onOk because no OK button is drawn when showOkCancel is false, so the close
 * button's onCancel is the only in-card exit.
 */
@Composable
fun showPopup(
    title: String,
    width: Float = 230f,
    backgroundColor: Color = SurfaceTheme.popupBackground,
    content: @Composable () -> Unit,
    onCancel: () -> Unit = {},
    onDismiss: () -> Unit = {},
    offsetY: Float = 0f
) {
    popupLayout(
        title = title,
        width = width,
        backgroundColor = backgroundColor,
        showOkCancel = false,
        content = content,
        onCancel = onCancel,
        onOk = {},
        onDismiss = onDismiss,
        offsetY = offsetY
    )
}

/**
 * Same as showPopup but with the Cancel/OK toolbar, so onOk is forwarded and can actually fire.
 */
@Composable
fun showConfirmPopup(
    title: String,
    width: Float = 230f,
    backgroundColor: Color = SurfaceTheme.popupBackground,
    content: @Composable () -> Unit,
    onCancel: () -> Unit = {},
    onOk: () -> Unit = {},
    onDismiss: () -> Unit = {},
    offsetY: Float = 0f
) {
    popupLayout(
        title = title,
        width = width,
        backgroundColor = backgroundColor,
        showOkCancel = true,
        content = content,
        onCancel = onCancel,
        onOk = onOk,
        onDismiss = onDismiss,
        offsetY = offsetY
    )
}

/**
 * The width parameter sets the card's height (default 230 gives a 230dp tall card). The card's
 * horizontal size comes from its content plus 8dp padding on each side.
 */
@Composable
fun popupLayout(
    title: String,
    width: Float,
    backgroundColor: Color,
    showOkCancel: Boolean,
    content: @Composable () -> Unit,
    onCancel: () -> Unit,
    onOk: () -> Unit,
    onDismiss: () -> Unit,
    offsetY: Float
) {
    // Read once here because both the localized button labels and the screen height lookup need
    // the context.
    val context = LocalContext.current

    // The outer column fills the screen and centers the card vertically, which is why the bottom
    // spacer can shift the card.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .clickableNoRipple { onDismiss() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The background is drawn after the horizontal padding, so the 8dp margins fall outside
        // the rounded surface.
        Column(
            modifier = Modifier
                .height(width.dp)
                .padding(horizontal = 8.dp)
                .background(SurfaceTheme.popupSurface, RoundedCornerShape(20.dp))
                .clickableNoRipple(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (showOkCancel) {
                Column(
                    modifier = Modifier.padding(Constants.Dimens.popupPadding),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(top = 4.dp),
                        style = TextStyle.fromType(TextStyleType.ModalTitle, false),
                    )
                    drawDivider(modifier = Modifier.padding(vertical = 8.dp))
                    content()
                }
                // Takes all height left in the fixed-height card, which pins the toolbar to the
                // card's bottom edge whatever the content size.
                Spacer(modifier = Modifier.weight(1f))
                // The buttons are listed Cancel first and OK second, and each label is looked up
                // by key in the current context. The bottom corners use 20dp so the toolbar
                // follows the card's rounded shape.
                renderToolbarButtons(
                    listOf(
                        ButtonContent(
                            text = TextUtils2.getLocalizedString("common_cancel", context),
                            action = { onCancel() },
                            color = SurfaceTheme.textColor
                        ),
                        ButtonContent(
                            text = TextUtils2.getLocalizedString("common_ok", context),
                            action = { onOk() },
                            color = SurfaceTheme.textColor
                        )
                    ),
                    SurfaceTheme.toolbarBackground,
                    SurfaceTheme.toolbarContent,
                    TextStyleType.PopupToolBar,
                    50f,
                    RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp)
                )
            } else {
                // The close-button box and the title column both fill this box, so the button is
                // drawn over the column's top right instead of taking its own row.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                        // This is a 25dp circle inset 5dp from the top and 15dp from the end. A
                        // tap here calls onCancel, not onDismiss, so callers can tell it apart
                        // from a backdrop tap.
                        Box(
                            modifier = Modifier
                                .padding(top = 5.dp, end = 15.dp)
                                .size(25.dp)
                                .clickableNoRipple(onClick = { onCancel() })
                                .background(SurfaceTheme.toolbarBackground, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "",
                                modifier = Modifier,
                                tint = SurfaceTheme.textColor
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.padding(Constants.Dimens.popupPadding),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = title,
                            modifier = Modifier.padding(top = 4.dp),
                            style = TextStyle.fromType(TextStyleType.ModalTitle, false)
                        )
                        drawDivider(modifier = Modifier.padding(vertical = 8.dp))
                        content()
                    }
                }
            }
        }
        // Lifts the centered popup so that its lower edge stays above the given offset
        val screenHeightDp = ScreenUtil.getScreenHeightDp(context)
        // The amount is offsetY minus the card's centered top edge, doubled because centering
        // splits extra height evenly above and below. With an 800dp screen, width 230 and offsetY
        // 500, the spacer is (500 − 285) × 2 = 430dp and the card's top moves from 285 to 70. Any
        // offsetY of 285 or less gives 0.
        Spacer(modifier = Modifier.height((max(offsetY - (screenHeightDp / 2 - width / 2), 0f) * 2).dp))
    }
}
