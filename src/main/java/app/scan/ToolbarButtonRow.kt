/*
 * Draws a toolbar strip with rounded top corners and splits its width equally among the given
 * button contents. Each button shows an optional icon above a text label and runs its own action
 * when tapped, with thin dividers between neighbours. The outer column fixes the strip's height,
 * background and padding. The inner row gives every button cell an equal weight, and each cell
 * centres its content both vertically and horizontally.
 */
package app.scan

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.surface.AppColors
import ui.clickable.clickableNoRipple

@Composable
fun drawButtonRow(buttonContents: Array<ScanToolBarButtonContent>) {
    val context = LocalContext.current
    // The strip's height comes from ScreenUtil with the current context, so it matches whatever
    // toolbar height that call reports for this screen.
    val actionBarSize = ScreenUtil.getToolbarHeight(context)
    val style = TextStyleType.ToolBar
    // Only the top corners use this radius; the bottom corners stay square.
    val bottomTabRadius = 20.dp
    Column {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(Modifier.height(actionBarSize.dp))
                .then(Modifier.background(color = AppColors.toolbarBackground, shape = RoundedCornerShape(
                    topStart = bottomTabRadius,
                    topEnd = bottomTabRadius,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                )))
                .then(Modifier.padding(Constants.Toolbar.contentPadding))
        ) {
            // Weight 1 lets the row take all the height left inside the padded column.
            Row(
                modifier = Modifier.weight(1f)
            )
            {
                // The index is tracked only to decide whether a divider follows this cell.
                for ((index, data) in buttonContents.withIndex()) {
                    // Every cell gets weight 1, so with three buttons each takes a third of the
                    // width left after the 1 dp dividers.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The clickable area spans the full cell height, so a tap above or below
                        // the icon and label still runs the action.
                        Row(
                            modifier = Modifier
                                .fillMaxHeight()
                                .clickableNoRipple(onClick = { if (data.enable) data.action.invoke() }),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(0.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // A null image leaves only the label, and any image that is shown
                                // gets an empty content description.
                                data.image?.let {
                                    Image(
                                        it, "", modifier = Modifier.size(
                                            Constants.Toolbar.iconSize.width.dp,
                                            Constants.Toolbar.iconSize.height.dp
                                        )
                                    )
                                }
                                // Each button sets its own label colour, while font size and
                                // boldness come from the shared toolbar style.
                                Text(
                                    text = data.text,
                                    modifier = Modifier,
                                    style = TextStyle.fromAttributes(style.fontSize, data.color, style.isBold)
                                )
                            }
                        }
                    }
                    // With three buttons, dividers follow index 0 and 1 only, giving two dividers
                    // and none after the last; an empty array draws no cells at all.
                    if (index < buttonContents.size - 1) {
                        Divider(
                            modifier = Modifier
                                .width(1.dp)
                                .fillMaxHeight(),
                            color = AppColors.toolbarDivider,
                        )
                    }
                }
            }
        }
    }
}
