/*
 * Draws a horizontal toolbar of equal-width buttons, one per ButtonContent, each showing an
 * optional icon above a single-line label. The outer column sizes the bar to the given height,
 * paints the background in the given shape and insets its content. Inside it, a weighted row
 * splits the width evenly among the buttons and places thin vertical dividers between neighbours.
 * Each button passes its enabled flag and its action to clickHandler.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.theme.SystemSurfaceA2Color
import app.theme.SystemSurfaceA2OutlineColor
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled

/**
 * Colours, text style and shape default to theme values. Height is a Float taken as dp and, when
 * not passed, is read through ScreenUtil from LocalContext.current.
 */
@Composable
fun renderToolbarButtons(
    buttonContents: List<ButtonContent>,
    backgroundColor: Color = SystemSurfaceA2Color,
    dividerColor: Color = SystemSurfaceA2OutlineColor,
    textStyleType: TextStyleType = TextStyleType.ToolBar,
    height: Float = ScreenUtil.getToolbarHeight(LocalContext.current),
    shape: Shape = RectangleShape
) {
    Column {
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp)
                .background(backgroundColor, shape)
                // Empty tap handler on the toolbar area
                .clickableNoRipple(EmptyAction)
                .padding(Constants.LayoutSizes.verticalInset),
        ) {
            // weight(1f) lets the row take the space left inside the padded column after the
            // vertical inset.
            Row (
                modifier = Modifier.weight(1f)
            ) {
                // Dividers are unweighted and each button column has weight 1, so three buttons
                // with two 1 dp dividers each get (rowWidth - 2dp) / 3. An empty list draws an
                // empty bar.
                buttonContents.forEachIndexed { index, content ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The clickable row fills the whole cell, so a tap anywhere in the cell
                        // reaches the handler, not only a tap on the icon or label.
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickableWithEnabled(content.enabled) { content.action() },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(0.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // When image is null the icon is skipped, leaving only the label
                                // centred in the cell.
                                if (content.image != null) {
                                    Image(
                                        painter = content.image!!,
                                        contentDescription = "",
                                        modifier = Modifier.size(
                                            Constants.LayoutSizes.iconLarge.width.dp,
                                            Constants.LayoutSizes.iconLarge.height.dp
                                        ),
                                    )
                                }
                                // Font size and boldness come from textStyleType, which all
                                // buttons share, while the colour comes from each button. Long
                                // labels are cut to one line with an ellipsis.
                                Text(
                                    text = content.text,
                                    modifier = Modifier,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = TextStyle.fromAttributes(
                                        textStyleType.fontSize,
                                        content.color,
                                        textStyleType.isBold
                                    ),
                                )
                            }
                        }
                    }
                    // Only indices 0 to n-2 get a divider after them, so three buttons get two
                    // dividers and a single button gets none.
                    if (index < buttonContents.size - 1) {
                        Divider(
                            color = dividerColor,
                            modifier = Modifier
                                .width(1.dp)
                                .fillMaxHeight()
                        )
                    }
                }
            }
        }
    }
}
