/*
 * Draws a full-width home-screen button whose background is a custom rounded shape with a drop
 * shadow, with an icon at its start and a one-line title beside it. The width is the screen width
 * minus the home layout's horizontal padding, and the height follows from that width. A remembered
 * press flag is written by the pressable modifier and read inside drawBehind, so pressing switches
 * the fill colour and redraws the background. Below API 28 the shadow is drawn as a blurred path
 * before the fill is painted on top.
 */
package app.home

import android.graphics.BlurMaskFilter
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import kotlin.math.min
import com.epson.labeleditorcore.common.extension.fromType
import app.surface.AppColors
import ui.clickable.clickableWrapper

@Composable
fun TitledIconButton(buttonAction: () -> Unit, iconImage: Int, title: String) {
    val context = LocalContext.current
    val screenWidthDp = ScreenUtil.getScreenWidthDp(context)
    val contentPadding = Constants.HomeLayout.contentPadding
    // Left and right padding are read with Ltr, so the width is the same in either layout
    // direction; for example, a 400dp screen with 20dp on each side gives 360dp.
    val buttonWidth = screenWidthDp - (contentPadding.calculateRightPadding(LayoutDirection.Ltr).value +
            contentPadding.calculateLeftPadding(LayoutDirection.Ltr).value)
    // The height keeps a 3.54:1 ratio but is capped at 100dp; with the 360dp width above, 360 /
    // 3.54 ≈ 101.7, so the height becomes 100.
    val buttonHeight = min(buttonWidth / 3.54f, 100f)
    val isPress = remember { mutableStateOf(false) }

    // Modifier order matters here: size comes before drawBehind, so the shape spans the full
    // button, and the 30dp horizontal padding comes last, so it insets only the icon and title.
    Box(
        modifier = Modifier
            .size(buttonWidth.dp, buttonHeight.dp)
            .drawBehind {
                // Reading isPress.value in the draw phase makes Compose redraw the background
                // whenever pressable changes the flag.
                val fillColor = if (!isPress.value) {
                    AppColors.background
                } else {
                    AppColors.foreground
                }
                val pathGhost = Path()
                val shapeBalanceRate = 0.76f
                val bottomY = size.height
                val centerY = size.height / 2f
                val rightX = size.width
                val targetTopLeftY = 0f
                // This equals centerY * 0.76. The side edges are straight only between 0.76 and
                // 1.24 of centerY, and the corner curves take the rest; with a height of 100, the
                // straight part runs from y 38 to y 62.
                val targetBottomLeftY = bottomY / 2 * shapeBalanceRate
                val rightRungRaisingEffectRate = 0.02f
                val constTopY = 0f

                pathGhost.apply {
                    // This is the horizontal reach of each corner curve, 0.836 * centerY, so with
                    // a height of 100 each corner is 41.8 wide.
                    val targetRightPosition = centerY * 1.10f * shapeBalanceRate
                    moveTo(0f, targetBottomLeftY)
                    // The control point has a slightly negative y (-0.76 for a height of 100),
                    // which pulls the top edge a little above the box; the bottom curves mirror
                    // this below it.
                    cubicTo(0f, 0.08f * centerY * shapeBalanceRate, 0.50f * centerY * shapeBalanceRate, -centerY * rightRungRaisingEffectRate * shapeBalanceRate, targetRightPosition, targetTopLeftY)
                    lineTo(rightX - targetRightPosition, constTopY)
                    cubicTo(rightX - 0.50f * centerY * shapeBalanceRate, -centerY * rightRungRaisingEffectRate * shapeBalanceRate, rightX, 0.08f * centerY * shapeBalanceRate, rightX, centerY * shapeBalanceRate)
                    lineTo(rightX, centerY * 1.24f)
                    cubicTo(rightX, bottomY - 0.08f * centerY * shapeBalanceRate, rightX - 0.50f * centerY * shapeBalanceRate, bottomY + centerY * rightRungRaisingEffectRate * shapeBalanceRate, rightX - targetRightPosition, bottomY)
                    lineTo(targetRightPosition, bottomY)
                    cubicTo(0.50f * centerY * shapeBalanceRate, bottomY + centerY * rightRungRaisingEffectRate * shapeBalanceRate, 0f, bottomY - 0.08f * centerY * shapeBalanceRate, 0f, centerY * 1.24f)
                    lineTo(0f, centerY * shapeBalanceRate)
                    close()
                }

                val paint = Paint()
                val frameworkPaint = paint.asFrameworkPaint()
                frameworkPaint.color = fillColor.toArgb()
                // The shadow is offset 3dp right and 3dp down with a 3dp blur radius, in the
                // shadow colour at 30% alpha.
                frameworkPaint.setShadowLayer(3.dp.toPx(), 3.dp.toPx(), 3.dp.toPx(), AppColors.shadow.copy(alpha = 0.3f).toArgb())
                // On hardware-accelerated canvases before API 28, setShadowLayer has no effect on
                // paths, so this branch turns the paint into a dark grey blurred fill that serves
                // as the shadow.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    frameworkPaint.isAntiAlias = false
                    paint.strokeWidth = 10.0f
                    paint.style = PaintingStyle.Fill
                    paint.color = Color.DarkGray
                    val blur = BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL)
                    frameworkPaint.maskFilter = blur
                }

                // On API 28 and later, this single call paints both the fill and its shadow layer.
                drawContext.canvas.drawPath(pathGhost, paint)
                // API 28未満では通常の方法でも描画する。
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // This paints the real fill colour over the blurred grey path, because the
                    // paint above no longer carries fillColor.
                    drawPath(pathGhost, fillColor)
                }
            }
            .clickableWrapper(true, false, isPress, onClick = { buttonAction() })
            .padding(horizontal = 30.dp),
        contentAlignment = Alignment.Center
    ) {

        // The Row sets no vertical alignment, so the icon sits at the top start of the padded
        // area.
        Row(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(iconImage),
                contentDescription = "",
                modifier = Modifier.size(
                    Constants.HomeLayout.iconSize.width.dp,
                    Constants.HomeLayout.iconSize.height.dp
                )
            )
        }
        // The box is inset by the icon width plus 10dp on both sides. Unbounded wrapContentSize
        // lets the text measure wider than that space, aligned to the start, so with Visible
        // overflow a long title extends past the box rather than being cut.
        Box(
            modifier = Modifier
                .padding(horizontal = (Constants.HomeLayout.iconSize.width + 10).dp)
                .wrapContentSize(Alignment.CenterStart, unbounded = true)
        ) {
            Text(
                title,
                overflow = TextOverflow.Visible,
                maxLines = 1,
                style = TextStyle.fromType(TextStyleType.HomeButton, false)
            )
        }
    }
}
