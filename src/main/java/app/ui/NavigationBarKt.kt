/*
 * Draws a top navigation bar in Compose: a colored column with a status-bar-height spacer above a
 * 44dp row that holds an optional leading icon button and a one-line title. The three public
 * composables differ only in the arguments they pass to the private NavigationBarContent, which
 * does all of the layout. The button pattern picks either a menu icon or a back arrow, and both
 * call the same click callback. A boolean can leave the button out. No state is kept, so
 * everything is rebuilt from the parameters on each recomposition.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.fromAttributes
import ui.clickable.clickable
import ui.clickable.clickableNoRipple
import app.theme.SurfaceDefaults
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditormobile.R

/**
 * Passes barButtonPattern through as the button pattern and pressedAction as the click handler. It
 * always passes false for hideStatusBarSpace, so the button is always shown.
 */
@Composable
fun NavigationBar(
    title: String = "",
    backgroundColor: Color = SurfaceDefaults.primaryColor,
    contentColor: Color = SurfaceDefaults.secondaryColor,
    barButtonPattern: BarButtonPattern,
    pressedAction: () -> Unit
    ) {
    NavigationBarContent(
        title = title,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        onBackClick = pressedAction,
        buttonPattern = barButtonPattern,
        hideStatusBarSpace = false
    )
}

@Composable
private fun NavigationBarContent(
    title: String,
    backgroundColor: Color,
    contentColor: Color,
    onBackClick: () -> Unit,
    buttonPattern: BarButtonPattern,
    hideStatusBarSpace: Boolean,
) {
    // Read only so it can be passed to ScreenUtil.getStatusBarHeight below.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .background(backgroundColor)
            .clickableNoRipple {},
    ) {
        // Inside run, this is the height returned for the current context. The spacer is drawn
        // whatever hideStatusBarSpace is set to, so that flag never removes this top gap.
        Spacer(ScreenUtil.getStatusBarHeight(context).run {
            Modifier
                .fillMaxWidth()
                .height(this.dp)
        })

        // Children of a Box are stacked, not laid out in a line. Each row here has no width of its
        // own; the button row sits at the vertical centre against the start edge (the menu button
        // against the end edge) and the title row is centred. The button row is composed
        // first, so the title is drawn on top where the two overlap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Leaves out the button when set
            if (hideStatusBarSpace.not()) {
                Row(
                    modifier = Modifier.fillMaxHeight()
                        .align(if (buttonPattern == BarButtonPattern.Hamburger) Alignment.CenterEnd else Alignment.CenterStart),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only Hamburger gets the menu icon. Every other pattern, such as the Default
                    // passed by NavigationBarWithOptionalButton, falls to the back arrow.
                    if (buttonPattern == BarButtonPattern.Hamburger) {
                        Box(
                            modifier = Modifier
                                .clickable { onBackClick() }
                                .padding(start = 15.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            // The click target is the padded Box around the icon, not the icon
                            // alone, so the padding widens the tappable area. The size and tint
                            // match the arrow branch, so switching pattern changes only the glyph.
                            Icon(
                                Icons.Filled.Menu,
                                contentDescription = "",
                                modifier = Modifier.size(width = 26.400002f.dp, height = 26.400002f.dp),
                                tint = contentColor
                            )
                        }
                    }
                    else {
                        Box(
                            modifier = Modifier
                                .clickable { onBackClick() }
                                .padding(start = 15.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            // The arrow vector is loaded from the app's drawable resources, which
                            // is why R is imported.
                            Icon(
                                ImageVector.vectorResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
                                contentDescription = "",
                                modifier = Modifier.size(width = 26.400002f.dp, height = 26.400002f.dp),
                                tint = contentColor
                            )
                        }
                    }
                }
            }

            // The start and end padding match the button Box's 15dp start and 10dp end.
            Row(
                modifier = Modifier.align(Alignment.Center).padding(start = 15.dp, end = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title is limited to one line, and a title too long for the space is cut off
                // with an ellipsis.
                Text(
                    text = title,
                    modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyleType.NavigationBarTitle.run {
                        // Takes the font size and boldness from the NavigationBarTitle style but
                        // uses contentColor, so the title always shares the icon's tint.
                        TextStyle.fromAttributes(fontSize, contentColor, isBold)
                    }
                )
            }
        }

    }
}

/**
 * Always asks for the Default pattern, so any button shown is the back arrow. Passing
 * hideStatusBarSpace as true removes the button, and onClick does nothing unless one is supplied.
 */
@Composable
fun NavigationBarWithOptionalButton(
    title: String = "Label Editor Mobile",
    backgroundColor: Color = SurfaceDefaults.primaryColor,
    contentColor: Color = SurfaceDefaults.secondaryColor,
    hideStatusBarSpace: Boolean,
    onClick: () -> Unit = {},
) {
    NavigationBarContent(
        title = title,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        onBackClick = onClick,
        buttonPattern = BarButtonPattern.Default,
        hideStatusBarSpace = hideStatusBarSpace
    )
}

/**
 * Always asks for the Hamburger pattern with the button shown, so pressedAction is reached only
 * through the menu icon.
 */
@Composable
fun HamburgerNavigationBar(
    title: String = "Label Editor Mobile",
    backgroundColor: Color = SurfaceDefaults.primaryColor,
    contentColor: Color = SurfaceDefaults.secondaryColor,
    pressedAction: () -> Unit
    ) {
    NavigationBarContent(
        title = title,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        onBackClick = pressedAction,
        buttonPattern = BarButtonPattern.Hamburger,
        hideStatusBarSpace = false
    )
}
