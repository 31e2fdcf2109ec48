package units

import android.content.Context
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil

/**
 * Converts a length in millimetres to screen pixels at the screen's physical dpi, so that the
 * label on screen has its real size: 12 mm at 381 dpi gives about 180 px.
 */
object DimensionConverter {
    fun toPx(mm: Number, context: Context): Double =
        UnitUtil.MMToPixel(mm.toDouble(), ScreenUtil.getScreenDpi(context).toDouble())
}
