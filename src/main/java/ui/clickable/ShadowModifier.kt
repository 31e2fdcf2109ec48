/*
 * Draws a blurred, offset shadow behind the content. It paints a fully transparent rounded
 * rectangle the size of the node onto the native canvas, using a paint that carries a shadow layer
 * in the given color and alpha. Because the fill is invisible, only the shadow shows.
 */
package ui.clickable

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.shadow(
    color: Color,
    alpha: Float = 0.3f,
    cornerRadius: Dp = 0.dp,
    blurRadius: Dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp
) = composed {
    this.drawBehind {
        val transparent = color.copy(alpha = 0.0f).toArgb()
        val shadowColor = color.copy(alpha = alpha).toArgb()
        // A new Paint is built on every draw pass. Blur, offsets and corner radius are converted
        // from Dp to pixels with the current density.
        val paint = Paint()
        paint.asFrameworkPaint().apply {
            this.color = transparent
            this.setShadowLayer(
                blurRadius.toPx(),
                offsetX.toPx(),
                offsetY.toPx(),
                shadowColor
            )
        }
        drawIntoCanvas { canvas ->
            canvas.drawRoundRect(
                0.0f,
                0.0f,
                size.width,
                size.height,
                cornerRadius.toPx(),
                cornerRadius.toPx(),
                paint
            )
        }
    }
}
