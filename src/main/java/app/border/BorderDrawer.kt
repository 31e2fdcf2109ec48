/*
 * Fills up to four border sides along the edges of the draw area, each as a closed four-point
 * path, and is a plain function of DrawScope so a draw modifier can call it directly. A side's
 * inner corner is pulled in by that side's own width only where the adjoining side exists, giving
 * a diagonal join. Where the neighbour is absent, the side runs flush to the edge. Absent sides
 * draw nothing.
 */
package app.border

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Draws each present side as a trapezoid, mitred where it meets a neighbouring side. */
class BorderDrawer(
  val start: Border?,
  val top: Border?,
  val end: Border?,
  val bottom: Border?,
) : (DrawScope) -> Unit {

  override fun invoke(scope: DrawScope) {
    with(scope) {
      if (start != null) {
        val startTop = top != null
        val startBottom = bottom != null
        val startWidth = start.strokeWidth.toPx()
        // A zero-width side is skipped before any path is built.
        if (startWidth != 0f) {
          val path = Path().apply {
            moveTo(0f, 0f)
            // With a 4px start width and a top border present, the inner top corner sits at (4,
            // 4), a 45-degree join; without a top border it sits at (4, 0).
            lineTo(startWidth, if (startTop) startWidth else 0f)
            lineTo(
                startWidth,
                if (startBottom) size.height - startWidth
                else size.height)
            lineTo(0f, size.height)
            close()
          }
          drawPath(path, start.color)
        }
      }
      if (top != null) {
        val topStart = start != null
        val topEnd = end != null
        val topWidth = top.strokeWidth.toPx()
        if (topWidth != 0f) {
          val path = Path().apply {
            moveTo(0f, 0f)
            // Traces from the outer top-left corner to the inner edge at y = topWidth, then back
            // out to the outer top-right corner at (width, 0).
            lineTo(if (topStart) topWidth else 0f, topWidth)
            lineTo(
                if (topEnd) size.width - topWidth
                else size.width,
                topWidth)
            lineTo(size.width, 0f)
            close()
          }
          drawPath(path, top.color)
        }
      }
      if (end != null) {
        val endTop = top != null
        val endBottom = bottom != null
        val endWidth = end.strokeWidth.toPx()
        if (endWidth != 0f) {
          val path = Path().apply {
            // Mirrors the start side, measuring x back from size.width so the inner edge lies at
            // size.width - endWidth.
            moveTo(size.width, 0f)
            lineTo(
                size.width - endWidth, if (endTop) endWidth else 0f)
            lineTo(
                size.width - endWidth,
                if (endBottom) size.height - endWidth
                else size.height)
            lineTo(
                size.width, size.height)
            close()
          }
          drawPath(path, end.color)
        }
      }
      if (bottom != null) {
        val bottomStart = start != null
        val bottomEnd = end != null
        val bottomWidth = bottom.strokeWidth.toPx()
        if (bottomWidth != 0f) {
          val path = Path().apply {
            // Starts at the outer bottom-left corner and measures y up from size.height, mirroring
            // the top side.
            moveTo(0f, size.height)
            lineTo(
                if (bottomStart) bottomWidth else 0f,
                size.height - bottomWidth)
            lineTo(
                if (bottomEnd) size.width - bottomWidth
                else size.width,
                size.height - bottomWidth)
            lineTo(
                size.width, size.height)
            close()
          }
          drawPath(path, bottom.color)
        }
      }
    }
  }
}
