package app.text

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp

/*
 * Screen unit conversions with the display density of a Context (1 dp is density px), and the
 * helper that makes an Offset from two floats. Callers that name these under other packages or
 * names (DPtoPixel, PixelToDP, toDevicePixel, fromDevicePixel, toPositionUnit, pointOf, ...)
 * import them from here.
 */

fun dpToPx(value: Number, context: Context): Float = value.toFloat() * context.resources.displayMetrics.density

@JvmName("numberDpToPx")
fun Number.dpToPx(context: Context): Float = dpToPx(this, context)

fun pxToDp(value: Number, context: Context): Float = value.toFloat() / context.resources.displayMetrics.density

@JvmName("numberPxToDp")
fun Number.pxToDp(context: Context): Float = pxToDp(this, context)

fun Dp.toPx(context: Context): Float = dpToPx(value, context)

fun offsetOf(x: Float, y: Float): Offset = Offset(x, y)

// A dp length grown with the user's font scale, as sp is: 100 at font scale 1.3 gives 130.
fun scaledDp(value: Float, context: Context): Float = value * context.resources.configuration.fontScale
