/*
 * Paints an Android bitmap in Compose.
 */
package app.state

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter

/**
 * The painter's intrinsic size is the bitmap's pixel width and height, unless a modifier sets the
 * size.
 */
fun bitmapPainter(bitmap: Bitmap): Painter = BitmapPainter(bitmap.asImageBitmap())
